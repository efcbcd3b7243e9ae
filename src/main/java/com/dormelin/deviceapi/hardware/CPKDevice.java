package com.dormelin.deviceapi.hardware;

import com.dormelin.deviceapi.exception.CPKCryptographyException;
import com.dormelin.deviceapi.exception.CPKDeviceNotFoundException;
import com.dormelin.deviceapi.exception.CPKDevicePinException;
import com.dormelin.deviceapi.exception.CPKDigitalSignaturesException;
import com.dormelin.deviceapi.exception.CPKEncryptionAndDecryptionException;
import com.dormelin.deviceapi.exception.CPKFileException;
import com.dormelin.deviceapi.exception.CPKHardwareException;

/**
 * Contract shared by CPK hardware tokens. Each operation reports failure through a CPKException
 * subtype chosen by its category, so callers can catch a broad supertype such as
 * CPKHardwareException or CPKCryptographyException.
 */
public interface CPKDevice {

	String getJNIVersion();

    /**
     * 校验pin
     * 
     * @param type
     *            CPK_PIN_USER用户卡，CPK_PIN_MANAGE管理卡
     * @param pin
     *            pin密码
     */
    void verifyPin(UserType type, String pin) throws CPKDevicePinException, CPKDeviceNotFoundException;

    /**
     * Byte overload of verifyPin. It lets callers pass the PIN without creating an immutable
     * String.
     */
    void verifyPin(UserType type, byte[] pin) throws CPKDevicePinException, CPKDeviceNotFoundException;

    /**
     * 获取设备sn
     * 
     * @throws CPKDeviceNotFoundException
     */
    String getSn() throws CPKDeviceNotFoundException;

    /**
     * 设备断开连接
     */
    void close();

    /**
     * 修改pin密码
     * 
     * @param type
     *            CPK_PIN_USER用户卡，CPK_PIN_MANAGE管理卡
     * @param old
     *            old_pwd 旧密码
     * @param newpin
     *            new_pwd 新密码
     */
    void modifyPin(UserType type, String old, String newpin) throws CPKDevicePinException, CPKDeviceNotFoundException;

    /**
     * 解锁设备上的pin密码
     * 
     * @param type
     *            CPK_PIN_USER用户卡，CPK_PIN_MANAGE管理卡
     */
    void unlockPin(UserType type) throws CPKHardwareException;

    /**
     * 设备内部空间创建文件
     * 
     * @param len
     */
    void createFile(int len) throws CPKFileException;

    /**
     * 写文件 向文件中写入数据
     * 
     * @param filename
     *            文件名
     * @param data
     *            要写入的数据
     */
    void writeFile(int filename, String data) throws CPKFileException;

    /**
     * 读取文件 读取文件里的数据
     * 
     * @param filename
     */
    String readFile(int filename) throws CPKFileException;

    /**
     * 删除文件
     * 
     * @param filename
     *            要删除的文件名
     */
    void deleteFile(int filename) throws CPKFileException;

    /**
     * length is the amount of randomness requested. The result is returned as a String, and its
     * encoding is left to the implementation.
     */
    String getRandom(int length) throws CPKCryptographyException;

    /**
     * 获取某个密钥的密钥id
     * 
     * @param iden
     * @param ek
     *            是否是加密密钥
     * @throws CPKCryptographyException
     */
    String getKeyId(Identification iden, boolean ek) throws CPKCryptographyException;

    /**
     * 数字签名接口
     * 
     * @param iden
     * @param src
     * @throws CPKDigitalSignaturesException
     */
    byte[] sign(Identification iden, byte[] src) throws CPKDigitalSignaturesException;

    /**
     * 解密接口
     * 
     * @param iden
     * @param src
     * @throws CPKEncryptionAndDecryptionException
     */
    byte[] decrypt(Identification iden, byte[] src) throws CPKEncryptionAndDecryptionException;

    /**
     * 对称加密
     * 
     * @param t
     * @param data
     * @throws CPKEncryptionAndDecryptionException
     */
    byte[] symEncrypt(SymKeyType t, byte[] data) throws CPKEncryptionAndDecryptionException;

    /**
     * 对称解密
     * 
     * @param t
     * @param data
     * @throws CPKEncryptionAndDecryptionException
     */
    byte[] symDecrypt(SymKeyType t, byte[] data) throws CPKEncryptionAndDecryptionException;

    /**
     * sha1摘要
     * 
     * @param srcData
     * @throws CPKCryptographyException
     */
    byte[] sha1(byte[] srcData) throws CPKCryptographyException;

    /**
     * 打开数字信封，用平台的解密密钥解密信封
     * 
     * @param envelope
     * @throws CPKEncryptionAndDecryptionException
     */
    byte[] openEnvelope(Identification iden, byte[] envelope) throws CPKEncryptionAndDecryptionException;

    /**
     * 打开数字信封，用自己的私钥解密信封
     * @param iden
     * @param envelope
     * @param reserved
     * @throws CPKEncryptionAndDecryptionException
     */
    byte[] openEnvelope(Identification iden, byte[] envelope, boolean reserved) throws CPKEncryptionAndDecryptionException;
    /**
     * 用自己的公钥做信封
     * 
     * @param keyId
     * @param data
     */
    byte[] makeEnvelope(String keyId, String data) throws CPKEncryptionAndDecryptionException;

    /**
     * 生成密钥卡数据
     *
     * @param keyid
     *            要封入数字信封的密钥id
     * @param len
     * @param mdata
     *            要写入卡片的数据
     * @return byte[] 密钥卡数据
     */
    byte[] genKeyCard(String keyid, int len, byte[] mdata) throws CPKCryptographyException;

    /**
     * 转换密钥，用密钥id为@keyid1检验解密和解密，用@keyid2重新封装密钥。
     *
     * @param keyid1
     *            旧密钥id
     * @param envelope
     *            待转换的密钥.
     * @param keyid2
     *            新密钥id
     *
     * @return byte[] envelope 转换后的密钥.
     */
    byte[] SwapEnvelope(String keyid1, byte[] envelope, String keyid2) throws CPKEncryptionAndDecryptionException;

    /**
     * 获取矩阵ID
     * 
     * @param type
     */
    public String getMatrixId(Identification type) throws CPKCryptographyException;

}
