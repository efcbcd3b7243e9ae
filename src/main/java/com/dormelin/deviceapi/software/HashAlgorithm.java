/*
 * Enumerates digest algorithms by name; the SHA names carry no hyphen, so the tests insert one
 * before asking MessageDigest.
 */
package com.dormelin.deviceapi.software;

/**
 * 摘要算法，字符串为传给本地库的摘要名称
 */
public enum HashAlgorithm {
	MD5("MD5"),
	SHA1("SHA1"),
	SHA224("SHA224"),
	SHA256("SHA256"),
	SHA384("SHA384"),
	SHA512("SHA512");

	private String algorithm = null;

	private HashAlgorithm(String algorithm){
		this.algorithm = algorithm;
	}

	public String getAlgorithm(){
		return this.algorithm;
	}
}
