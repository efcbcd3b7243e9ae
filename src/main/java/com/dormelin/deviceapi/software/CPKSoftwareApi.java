/*
 * Wraps the static CPKSoft native software library behind one shared instance and turns its raw
 * status results into typed exceptions. Native calls report in two shapes. One is an array of byte
 * arrays whose first element is the status text, with "0" meaning success and the payload in the
 * second element. The other is a single byte array, treated as a status code when it is five bytes
 * or shorter and as the result otherwise. Failure codes go to CPKExceptionFactory, and strings
 * cross the native boundary as bytes in the platform default charset.
 */
package com.dormelin.deviceapi.software;

import com.dormelin.deviceapi.exception.CPKCryptographyException;
import com.dormelin.deviceapi.exception.CPKDigitalSignaturesException;
import com.dormelin.deviceapi.exception.CPKEncryptionAndDecryptionException;
import com.dormelin.deviceapi.exception.CPKException;
import com.dormelin.deviceapi.exception.CPKExceptionFactory;

import cpk.com.jni.CPKSoft;

public class CPKSoftwareApi {
	private CPKSoftwareApi(){}
	
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance, so
	 * every caller shares the factory reference below.
	 */
	private static CPKSoftwareApi instance = new CPKSoftwareApi();
	/**
	 * Resolves native status codes into exception objects on every failure path below.
	 */
	private CPKExceptionFactory exFactory = CPKExceptionFactory.getInstance();
	
	public static CPKSoftwareApi getInstance(){
		return instance;
	}
	/**
	 * 获取软件API的版本号
	 * @return 带版本号的字符串
	 */
	public String getJNIVersion(){
		// The version bytes are decoded with the platform default charset.
		return new String(CPKSoft.GetJNIVersion());
	}
	
	/**
	 * 验证签名数据
	 * @param pubmatrix 签名者的公钥矩阵
	 * @param data 被签名的数据
	 * @param signval 签名数据
	 * @throws CPKDigitalSignaturesException 如果签名验证失败，会抛出异常
	 */
	public void verify(String pubmatrix, byte[] data , byte[] signval) throws CPKDigitalSignaturesException{
		// VerifyData reports through a plain int: zero is success, and any other value is turned
		// into its decimal text before the factory lookup, e.g. 12 becomes "12".
		int rv =  CPKSoft.VerifyData(pubmatrix.getBytes(), data, signval);
		if(rv != 0){
			CPKException ex = exFactory.getException(String.valueOf(rv));
			// A factory exception already of the declared type is rethrown as is, keeping its
			// subtype; anything else, including a null from the factory, is wrapped with the code
			// so callers see only the declared type.
			if(ex instanceof CPKDigitalSignaturesException ){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex, String.valueOf(rv));
			}
			
		}
	}
	
	/**
	 * 获取签名数据的签名者ID
	 * @param signval 签名数据
	 * @return 签名者ID
	 * @throws CPKDigitalSignaturesException
	 */
	public String getSignerId(byte[] signval) throws CPKDigitalSignaturesException{
		byte[][] rv = CPKSoft.GetSignerId(signval);
		// Status is in the first element, and only the exact text "0" counts as success; the
		// signer ID is then decoded from the second element.
		String errcode = new String(rv[0]);
		if(!errcode.equals("0")){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKDigitalSignaturesException ){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex, errcode);
			}
			
		}
		return new String(rv[1]);
	}
	
	/**
	 * 获取签名数据的数字签名时间
	 * @param signval 签名数据
	 * @return 签名时间
	 * @throws CPKDigitalSignaturesException
	 */
	public String getSignTime(byte[] signval) throws CPKDigitalSignaturesException{
		byte[] rv = CPKSoft.GetSignTime(signval);
		String errcode = new String(rv);
		// The length test separates status from data: a 3-byte result is looked up as an error
		// code, while a 20-byte one is decoded and returned as the sign time text.
		if(rv.length <= 5){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKDigitalSignaturesException ){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex, errcode);
			}
			
		}
		return errcode;
	}
	
	/**
	 * 获取签名数据的签名者公钥矩阵
	 * @param signval 签名数据
	 * @return 签名者公钥矩阵
	 * @throws CPKDigitalSignaturesException
	 */
	public String getSignMatrixId(byte[] signval) throws CPKDigitalSignaturesException{
		byte[] rv = CPKSoft.GetSignMatrixId(signval);
		String errcode = new String(rv);
		// Same five-byte rule as getSignTime; the decoded text is either the error code or the
		// matrix ID.
		if(rv.length <= 5){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKDigitalSignaturesException ){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex, errcode);
			}
			
		}
		return errcode;
	}
	
	/**
	 * 加密数据
	 * @param pubmatrix 公钥矩阵
	 * @param addresseeId 接收者的地址ID
	 * @param data 被加密数据
	 * @return 密文数据，信封 
	 */
	public byte[] encrypt(String pubmatrix, String addresseeId, byte[] data) throws CPKEncryptionAndDecryptionException{
		// Unlike the getters, the envelope is returned as raw bytes; errcode is decoded only to
		// serve the failure path.
		byte[] rv = CPKSoft.EncryptData(pubmatrix.getBytes(), addresseeId.getBytes(), data);
		String errcode = new String(rv);
		if(rv.length <= 5){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException ){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex, errcode);
			}
			
		}
		return rv;
	}
	
	/**
	 * 获取信封的接收者ID
	 * @param envelop 信封
	 * @return 接收者ID
	 * @throws CPKEncryptionAndDecryptionException
	 */
	public String getEncId(byte[] envelop) throws CPKEncryptionAndDecryptionException{
		byte[][] rv = CPKSoft.GetEncId(envelop);
		// Status-and-payload pair as in getSignerId, but failures map to the encryption exception
		// type.
		String errcode = new String(rv[0]);
		if(!errcode.equals("0")){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException ){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex, errcode);
			}
			
		}
		return new String(rv[1]);
	}
	
	/**
	 * 获取信封的接收者公钥矩阵ID
	 * @param envelope 信封
	 * @return 接收者公钥矩阵ID
	 * @throws CPKEncryptionAndDecryptionException
	 */
	public String getEncMatrixId(byte[] envelope) throws CPKEncryptionAndDecryptionException{
		// Same five-byte rule; the decoded text is either the code or the matrix ID.
		byte[] rv = CPKSoft.GetEncMatrixId(envelope);
		String errcode = new String(rv);
		if(rv.length <= 5){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException ){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex, errcode);
			}
			
		}
		return errcode;
	}
	
	/**
	 * 使用对称加密算法加密
	 * @param alg 要使用的对称加密算法
	 * @param data 被加密数据
	 * @param symKey 对称密钥
	 * @return 加密后的密文
	 * @throws CPKEncryptionAndDecryptionException
	 */
	public byte[] symEncrypt(Algorithm alg, byte[] data, byte[] symKey) throws CPKEncryptionAndDecryptionException{
		// The algorithm is passed as its hyphenated name, e.g. AES_128_CBC sends the bytes of
		// "AES-128-CBC"; on success the ciphertext in the second element is returned unconverted.
		byte[][] rv = CPKSoft.SymEncrypt(alg.getAlgorithm().getBytes(), data, symKey);
		String errcode = new String(rv[0]);
		if(!errcode.equals("0")){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException ){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex, errcode);
			}
			
		}
		return rv[1];
	}

	/**
	 * 使用对称加密算法解密
	 * @param alg 要使用的对称加密算法
	 * @param data 被解密数据
	 * @param symkey 对称密钥
	 * @return 解密后的明文
	 * @throws CPKEncryptionAndDecryptionException
	 */
	public byte[] symDecrypt(Algorithm alg, byte[] data, byte[] symkey) throws CPKEncryptionAndDecryptionException{
		// Mirrors symEncrypt, returning the plaintext bytes from the second element.
		byte[][] rv = CPKSoft.SymDecrypt(alg.getAlgorithm().getBytes(), data, symkey);
		String errcode = new String(rv[0]);
		if(!errcode.equals("0")){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException ){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex, errcode);
			}
			
		}
		return rv[1];
	}

	/**
	 * Hash算法
	 * @param alg Hash算法
	 * @param data 用于计算消息摘要的数据
	 * @return 消息摘要
	 * @throws CPKCryptographyException
	 */
	public byte[] hash(HashAlgorithm alg, byte[] data) throws CPKCryptographyException{
		// The name comes from HashAlgorithm.getAlgorithm encoded to bytes; the digest comes back
		// raw and is judged by the five-byte rule.
		byte[] rv = CPKSoft.Hash(alg.getAlgorithm().getBytes(), data);
		String errcode = new String(rv);
		if(rv.length <= 5){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKCryptographyException ){
				throw (CPKCryptographyException)ex;
			}else{
				throw new CPKCryptographyException(ex, errcode);
			}
			
		}
		return rv;
	}
	
	/**
	 * Base64编码
	 * @param data 用于编码的数据
	 * @return Base64编码
	 * @throws CPKCryptographyException
	 */
	public String base64Encode(byte[] data) throws CPKCryptographyException{
		byte[][] rv = CPKSoft.Base64Encode(data);
		String errcode = new String(rv[0]);
		if(!errcode.equals("0")){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKCryptographyException ){
				throw (CPKCryptographyException)ex;
			}else{
				throw new CPKCryptographyException(ex, errcode);
			}
			
		}
		return new String(rv[1]);
	}
	
	/**
	 * Base64解码
	 * @param data Base64编码
	 * @return Base64解码数据
	 * @throws CPKCryptographyException
	 */
	public byte[] base64Decode(String data) throws CPKCryptographyException{
		// The input string is encoded with the platform default charset before the native decode.
		byte[][] rv = CPKSoft.Base64Decode(data.getBytes());
		String errcode = new String(rv[0]);
		if(!errcode.equals("0")){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKCryptographyException ){
				throw (CPKCryptographyException)ex;
			}else{
				throw new CPKCryptographyException(ex, errcode);
			}
			
		}
		return rv[1];
	}
	
	/**
	 * 将信封和会话密钥打包一起
	 * @param pubmatrix 生成信封使用的公钥矩阵
	 * @param addressId 信封接收者的地址ID
	 * @param sessionKey 要使用的会话密钥
	 * @return 信封和会话密钥
	 * @throws CPKEncryptionAndDecryptionException
	 */
	public CPKEnvelope makeEnvelope(String pubmatrix, String addressId, byte[] sessionKey) throws CPKEncryptionAndDecryptionException{
		// Rejects keys outside 8 to 64 bytes before any native call: a 7-byte or 65-byte key
		// throws here with a fixed message and no error code, while 8 and 64 are accepted.
		if(sessionKey.length < 8 || sessionKey.length > 64){
			throw new CPKEncryptionAndDecryptionException("会话密钥长度不正确,应该为8-64个字节");
		}
		byte[] rv = CPKSoft.MakeEnvelope(pubmatrix.getBytes(), addressId.getBytes(), sessionKey);
		String errcode = new String(rv);
		if(rv.length <= 5){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException ){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex, errcode);
			}
			
		}
		// The result holds the native envelope and the same sessionKey array the caller passed,
		// not a copy, so later changes to that array show through getSessionkey.
		return new CPKEnvelope(rv, sessionKey);
	}
	
	/**
	 * 使用随机生成的48字节会话密钥，将信封和会话密钥打包一起
	 * @param pubmatrix 生成信封使用的公钥矩阵
	 * @param addressId 信封接收者的地址ID
	 * @return 信封和会话密钥
	 * @throws CPKEncryptionAndDecryptionException
	 */
	public CPKEnvelope makeEnvelope(String pubmatrix, String addressId) throws CPKEncryptionAndDecryptionException{
		// Requests 48 random bytes from CPKSoft, within the 8-to-64 range the other overload
		// enforces; that check still runs on whatever comes back.
		byte[] sessionKey = CPKSoft.GetRandom(48);
		return makeEnvelope(pubmatrix, addressId, sessionKey);
	}
	
	/**
	 * 根据签名者的公钥验证签名是否正确
	 * @param pubmatrix 签名者的公钥矩阵
	 * @param signedData 待验证的数字签名数据
	 * @param signval 签名值
	 * @throws CPKDigitalSignaturesException 如果签名验证出错，会抛出出错异常
	 */
	public void verifyTag(byte[] pubmatrix,byte[] signedData,byte[] signval) throws CPKDigitalSignaturesException{
		// Same int status handling as verify, but the public matrix is passed as given bytes, with
		// no charset conversion.
		int rv =  CPKSoft.VerifyTag(pubmatrix, signedData, signval);
		if(rv != 0){
			CPKException ex = exFactory.getException(String.valueOf(rv));
			if(ex instanceof CPKDigitalSignaturesException ){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex, String.valueOf(rv));
			}
			
		}
	}
	
	/**
	 * 取得签名者的用户ID
	 * @param signval 签名值
	 * @return 签名者的用户ID
	 * @throws CPKDigitalSignaturesException
	 */
	public String getSignerIdFromTag(byte[] signval) throws CPKDigitalSignaturesException{
		byte[][] rv = CPKSoft.GetSignerIdFromTag(signval);
		String ret = new String(rv[0]);
		if(!ret.equals("0")){
			CPKException ex = exFactory.getException(ret);
			if(ex instanceof CPKDigitalSignaturesException ){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex, ret);
			}
			
		} 
		return new String(rv[1]);		
	}
	
	/**
	 * 取得用户数字签名的时间
	 * @param signval 签名值
	 * @return 用户数字签名的时间
	 * @throws CPKDigitalSignaturesException
	 */
	public String getSignTimeFromTag(byte[] signval) throws CPKDigitalSignaturesException{
		byte[] rv = CPKSoft.GetSignTimeFromTag(signval);
		String errcode = new String(rv);
		if(rv.length <= 5){
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKDigitalSignaturesException ){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex, errcode);
			}
			
		}
		return errcode;
	}
	
	/**
	 * Non-static inner class with a private constructor, so instances come only from makeEnvelope
	 * and each holds a reference to the singleton; the setters let callers replace either array
	 * afterwards.
	 */
	public class CPKEnvelope{
		private CPKEnvelope(byte[] envelope, byte[] sessionkey){
			this.envelope = envelope;
			this.sessionkey = sessionkey;
		}
		
		private byte[] envelope = null;
		private byte[] sessionkey = null;
		
		public byte[] getEnvelope() {
			return envelope;
		}
		public void setEnvelope(byte[] envelope) {
			this.envelope = envelope;
		}
		public byte[] getSessionkey() {
			return sessionkey;
		}
		public void setSessionkey(byte[] sessionkey) {
			this.sessionkey = sessionkey;
		}
		
		
	}
}
