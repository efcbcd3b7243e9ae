/*
 * Static helper that renders bytes as uppercase hex.
 */
package com.dormelin.deviceapi.software;

/**
 * 工具类
 *
 */
public class Tool {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转换为十六进制字符串，每个字节两个大写字符
	 * @param data 字节数组
	 * @return 十六进制字符串
	 */
	public static String Bytes2Hex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The mask after the shift strips sign extension, so byte 0xA5 yields A then 5.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}
