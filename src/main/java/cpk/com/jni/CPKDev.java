package cpk.com.jni;

/**
 * 金融发设备接口
 *
 */
public class CPKDev {
    static {
        // The native library loads once, when the class initializes; if it is missing, the first
        // use throws UnsatisfiedLinkError and the class stays unusable.
        System.loadLibrary("cpkdevjni");
    }

    // Java调用C函数的JNI接口
    public static native byte[] GetJNIVersion();
    /******************************************************************************/

    /*
    Jni_Base 数字证书基本信息
    1. Open 打开设备
    2. Close 关闭设备
    3. GetSn 读设备SN号
    4. VerifyPin 验证PIN
    5. ModifyPin 修改PIN码
    6. CreateFile 创建文件
    7. UnlockPin 解锁PIN
    8. WriteFile 写文件
    9. ReadFile 读文件
    10. DeleteFile 删除文件
    11. GetRandom 获取随机数
    12. GetKeyId 获取证书中的公钥信息
    13. SignData 生成数字签名(PKCS#7), 私钥签名
    14. SignTag 生成分离数字签名(PKCS#7)
    15. SignFile 生成文件数字签名(PKCS#7)
    16. DecryptData 解密数据, 获取会话密钥
    17. DecryptFile 解密文件, 需要提供文件加密密钥
    18. SymEncrypt 对称加密
    19. SymDecrypt 对称解密
    20. SHA1 计算数据摘要
    21. OpenEnvelope 打开信封…(SM2 to RSA)
    22. GenEnv —生成DL信封…(待定)
    23. OpenDE——打开DE信封(SM2 to RSA)
    24. OpenEnv——打开信封(公私钥为SM2)
    25. GenKeyCard——生成密卡(待定)
    26. 文件信封转换
    */
    // 设备基本功能接口
    public static native int Open(int iWorkMode, byte[] sAppId, int iLen);//打开设备, 成功返回0
    /**
     * Every method below is a static native call, so there is one shared device session per class
     * loader, not one per object.
     */
    public static native int Close();
    public static native byte[] GetSn();  // 返回设备序列号
    public static native int[] VerifyPin(int iPinMode, byte[] sPin);// 检验Pin码
    public static native int ModifyPin(int iPinMode, byte[] sPinOld, byte[] sPinNew);// 修改Pin码
    public static native int UnlockPin(int iLockID);// 解锁Pin码
    public static native int CreateFile(int iLockID);// 创建文件, 返回文件ID
    public static native int WriteFile(int iFileId, byte[] sFileData);// 写设备文件, 返回文件长度
    /**
     * The file length comes back as a byte array in element 1, not as an int, so callers must
     * decode it themselves.
     */
    public static native byte[][] ReadFile(int iFileId);// 读文件, sRtnFile[0]为文件内容, sRtnFile[1]为文件长度
    public static native int DeleteFile(int iFileId);// 删除文件, 返回空闲区域大小
    /**
     * The existing note names index 1 twice; going by the listing above, the two elements hold the
     * parity-adjusted value and the fixed-format value.
     */
    public static native byte[][] GetRandom(int iSize);// 返回生成的随机数, 其中sRtnString[1]为解奇偶性后的随机数, sRtnString[1]为固定格式的随机数
    public static native byte[][] GetKeyId(int iKeyType, int iFileId);  // 从证书中读取主题信息

    // 设备运算接口
    public static native byte[] SignData(int iFlag, byte[] sSrcData);//签名数据, 包含原文, 成功返回PKCS#7数据包
    public static native byte[] SignTag(int iFlag, byte[] sDigest);//分离签名数据, 包含签名, 成功返回PKCS#7数据包
    public static native byte[] SignFile(int iFlag, byte[] sFileName);//签名文件, sFileName为包含路径的文件名, 成功返回PKCS#7数据包
    /**
     * The result holds two parts: index 0 is the plaintext and index 1 is the public key.
     */
    public static native byte[][] DecryptData(int iFlag, byte[] sEncData);//解密数据, 成功返回原始明文, sRtnData[0]返回明文, sRtnData[1]返回公钥
    public static native int DecryptFile(int iFlag, byte[] sFileName, byte[] sPriKey);//解密文件数据, sFileName为包含路径的文件名, sPriKey为解密密钥, 返回成功或者失败
    public static native byte[] SymEncrypt(int iFlag, byte[] sSessionKey);//对称私钥加密, 成功返回加密后数据
    /**
     * The result holds two parts: index 0 is the key ciphertext and index 1 is the key plaintext.
     */
    public static native byte[][] SymDecrypt(int iFlag, byte[] sSessionKey);//对称私钥解密, 成功返回原始明文, sRtnData[0]为私钥密文, sRtnData[1]为私钥明文
    public static native byte[] SHA1(byte[] sInputData);//计算SHA1值
    public static native byte[] OpenEnvelope(int iFlag, byte[] sEncData);//打开信封(SM2 to RSA)
    public static native byte[] GenEnv(byte[] sUserCard, byte[] sInData);// 生成DL信封(待定)
    public static native byte[] OpenDE(int iFlag, byte[] sInData);// 打开DE信封(SM2 to RSA)
    public static native byte[] OpenEnv(int iFlag, int iAlgo, byte[] sInData); //打开信封(公私钥为SM2)
    public static native byte[] GenKeyCard(byte[] sUserCard, int iAlgo, byte[] sKeyCard);// 生成密卡(待定)
    public static native byte[] SwapEnvelope(byte[] cpkenvelope, byte[] destpublickey,byte[] destcertificate);//原信封转成目标信封
}
