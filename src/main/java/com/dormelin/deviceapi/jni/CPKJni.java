/*
 * Lists the device operations that CPKDevJni forwards to native code, so another implementation
 * can stand behind the same calls. Results mix int statuses, single byte arrays and arrays of byte
 * arrays. Text such as PINs, paths and IDs is passed as raw bytes rather than strings.
 */
package com.dormelin.deviceapi.jni;

public interface CPKJni {
	byte[] GetJNIVersion();
	int Open(int devType,byte[] devPath,int isCreate);
	void Close();
	byte[] GetSn();
	/**
	 * VerifyPin alone returns an int array rather than a single status int.
	 */
	int[]  VerifyPin(int pinType,byte[] pin);
	int ModifyPin(int pinType,byte[] oldPin,byte[] newPin);
	int UnlockPin(int pinType);
	int CreateFile(int fileId);
	int WriteFile(int fileId, byte[] data);
	byte[][] ReadFile(int fileId);
	int DeleteFile(int fileId);
	byte[][] GetRandom(int randLen);
	byte[][] GetKeyId(int keyIndex,int isMatrixId);
	byte[] SignData(int keyIndex,byte[] srcData);
	byte[] SignFile(int keyIndex,byte[] srcFileName);
	byte[][] DecryptData(int keyIndex,byte[] srcData);
	int DecryptFile(int keyIndex,byte[] srcFileName,byte[] dstFileName);
	byte [] SymEncrypt(int symKeyIndexOrKey,byte[] srcData);
	byte[][] SymDecrypt(int symKeyIndexOrKey,byte[] srcData);
	byte[] SHA1(byte[] srcData);
	byte[] OpenEnvelope(int keyIndex,byte[] envelope);
	byte[] GenEnv(byte[] pubMatrix,byte[] addresseeId);
	byte[] OpenEnv(int userKeyIndex,int isMatrixKey,byte[] envelope);
	byte[] GenKeyCard(byte[] keyAddress,int pastTime,byte[] cardPin);
	byte[] SwapEnvelope(byte[] pubMatrix,byte[] oldEnvelope,byte[] newAddresseeId);
}
