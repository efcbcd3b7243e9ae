/*
 * Declares static bindings to the native library cpksoftjni for software-certificate crypto:
 * random bytes, signature verification, reading signer details and times from signature blobs,
 * symmetric and envelope encryption, hashing, EC point work and Base64. The class has no fields,
 * and every method takes and returns raw byte arrays, int codes or arrays of byte arrays.
 */
package cpk.com.jni;

/**
 * 金融软证书接口
 *
 */
public class CPKSoft {
    static {
        // This runs once when the class initializes, before any native method can be called; if
        // the library cannot be found, the JVM raises UnsatisfiedLinkError.
        System.loadLibrary("cpksoftjni");
    }
    // Java调用C函数的JNI接口
    public static native byte[] GetJNIVersion();
    /*******************************************************************************
     * 公共函数定义接口
     * 1. 产生随机数
     * 2. 分离验证签名
     * 3. 验证摘要签名
     * 4. 验证文件签名
     * 5. 获取签名证书信息
     * 6. 获取摘要签名证书信息
     * 7. 获取分离签名证书信息
     * 8. 获取签名时间
     * 9. 获取摘要签名时间
     * 10. 获取矩阵号
     * 20. 对称加密
     * 21. 对称解密
     * 22. 计算摘要
     * 23. 椭圆曲线点运算
     * 24. Base64 编码
     *
     ******************************************************************************/
    public static native byte[] GetRandom(int iSize);				// 产生随机数
    /**
     * The three Verify methods return an int status computed by the native code, not a boolean.
     */
    public static native int VerifyData(byte[] sSrcData, byte[] sSignValue, byte[] sCertDN);// 验证签名
    public static native int VerifyTag(byte[] sDigest, byte[] sTag, byte[] sCertDN);  // 验证摘要签名
    public static native int VerifyFile(byte[] sSrcStorage, byte[] sSignValue, byte[] sCertDN);  // 验证文件签名
    public static native byte[][] GetSignerId(byte[] sSignValue);						// 从签名结构中获取签名证书信息, sRtnData[0]为证书DN, sRtnData[1]为证书SN
    public static native byte[][] GetSignerIdFromTag(byte[] sTags);						// 从分离签名结构中获取签名证书信息, sRtnData[0]为证书DN, sRtnData[1]为证书SN
    public static native byte[] GetSignTime(byte[] sSignValue);							// 获取签时间
    public static native byte[] GetSignTimeFromTag(byte[] sTags);						// 获取签时间
    public static native byte[] GetSignMatrixId(byte[] sSignValue);						// 获取签名密文的矩阵号
    public static native byte[] EncryptData(byte[] sPlainText, byte[] sKey, byte[] sPartyA);// 对称加密
    public static native byte[] MakeEnvelope(byte[] sEncData, byte[] sEncKey, byte[] sEncKeyID);
    /**
     * The key and key-ID arrays are passed together with a separate count, iKeyCount, so the
     * native side is told how many entries to use.
     */
    public static native int EncryptFile(byte[] sSrcStorage, byte[][] sEncKey, byte[][] sEncKeyID, int iKeyCount, byte[] sDstNameRtn, byte[] sPartyA);  // 信封加密
    public static native byte[][] GetEncId(byte[] sEncData);							// 从加密结构中获取加密证书信息
    public static native byte[] GetEncMatrixId(byte[] sEncData);							// 取加密密文对应的矩阵号
    /**
     * Unlike EncryptData, this returns several byte arrays instead of one.
     */
    public static native byte[][] SymEncrypt(byte[] sPlainText, byte[] sKey, byte[] sPartyA);			// 对称加密
    public static native byte[][] SymDecrypt(byte[] sRtnString, byte[] sCipherText, byte[] sPartyA);			// 对称解密
    public static native byte[] Hash(byte[] sInputData, byte[] sAlogrithm);								// 计算摘要
    public static native byte[][] GenEnvelope(byte[] sEncData, byte[] sEncKey);
    public static native byte[][] GenDE(byte[] sRtnIV, byte[] sEncKey);
    public static native byte[] EcPointEx(byte[] iCurve, byte[] sSN);
    /**
     * Both Base64 calls return an array of byte arrays, even though they take a single input.
     */
    public static native byte[][] Base64Encode(byte[] sData);
    public static native byte[][] Base64Decode(byte[] sData);
}
