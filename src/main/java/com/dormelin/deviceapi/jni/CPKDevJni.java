/*
 * Adapts the CPKJni contract to the native CPKDev library: each interface method passes its
 * arguments unchanged to the static CPKDev call of the same name and returns that call's result
 * untouched. No checks or conversions happen in between. Because the forwarded calls are static
 * and receive no instance field, separate instances reach the same native functions. The only
 * instance state is the type field, which the constructors and accessors set and read but no
 * forwarding method consults.
 */
package com.dormelin.deviceapi.jni;

import cpk.com.jni.CPKDev;

/**
 * 基于JNI调用C的加密二进制库
 * 
 */
public class CPKDevJni implements  CPKJni {

	//默认值为-1
	public int type = -1;
	
	
	public CPKDevJni(){}
	/**
	 * Records the type only and touches no native code; the no-argument constructor leaves it at
	 * -1.
	 */
	public CPKDevJni(int type) {
		this.type = type;
	}
	
	/**
	 * Calls CPKDev.Open during construction without keeping its status and without setting type,
	 * so getType on such an instance reports -1 whatever devType was.
	 */
	public CPKDevJni(int type, byte[] devPath,int isCreate) {
		CPKDev.Open(type, devPath, isCreate);
	}

	/**
	 * 返回JNI函数库的版本信息。
	 * 
	 * @return JNI函数库的版本信息
	 */
	@Override
	public byte[] GetJNIVersion() {
		return CPKDev.GetJNIVersion();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int Open(int devType, byte[] devPath, int isCreate) {
		// Failure comes back only as the returned status int; nothing in this class throws or
		// checks it.
		return CPKDev.Open(devType, devPath, isCreate);
	}

	@Override
	public void Close() {
		CPKDev.Close();
	}

	@Override
	public byte[] GetSn() {
		return CPKDev.GetSn();
	}

	@Override
	public int[] VerifyPin(int pinType, byte[] pin) {
		// This int array, like the arrays of byte arrays returned by other methods, is handed over
		// exactly as CPKDev produced it, with no layout applied here.
		return CPKDev.VerifyPin(pinType, pin);
	}

	@Override
	public int ModifyPin(int pinType, byte[] oldPin, byte[] newPin) {
		return CPKDev.ModifyPin(pinType, oldPin, newPin);
	}

	@Override
	public int UnlockPin(int pinType) {
		return CPKDev.UnlockPin(pinType);
	}

	@Override
	public int CreateFile(int fileId) {
		return CPKDev.CreateFile(fileId);
	}

	@Override
	public int WriteFile(int fileId, byte[] data) {
		return CPKDev.WriteFile(fileId, data);
	}

	@Override
	public byte[][] ReadFile(int fileId) {
		return CPKDev.ReadFile(fileId);
	}

	@Override
	public int DeleteFile(int fileId) {
		return CPKDev.DeleteFile(fileId);
	}

	@Override
	public byte[][] GetRandom(int randLen) {
		return CPKDev.GetRandom(randLen);
	}

	@Override
	public byte[][] GetKeyId(int keyIndex, int isMatrixId) {
		return CPKDev.GetKeyId(keyIndex, isMatrixId);
	}

	@Override
	public byte[] SignData(int keyIndex, byte[] srcData) {
		return CPKDev.SignData(keyIndex, srcData);
	}

	@Override
	public byte[] SignFile(int keyIndex, byte[] srcFileName) {
		return CPKDev.SignFile(keyIndex, srcFileName);
	}

	@Override
	public byte[][] DecryptData(int keyIndex, byte[] srcData) {
		return CPKDev.DecryptData(keyIndex, srcData);
	}

	@Override
	public int DecryptFile(int keyIndex, byte[] srcFileName, byte[] dstFileName) {
		return CPKDev.DecryptFile(keyIndex, srcFileName, dstFileName);
	}

	@Override
	public byte[] SymEncrypt(int symKeyIndexOrKey, byte[] srcData) {
		return CPKDev.SymEncrypt(symKeyIndexOrKey, srcData);
	}

	@Override
	public byte[][] SymDecrypt(int symKeyIndexOrKey, byte[] srcData) {
		return CPKDev.SymDecrypt(symKeyIndexOrKey, srcData);
	}

	@Override
	public byte[] SHA1(byte[] srcData) {
		return CPKDev.SHA1(srcData);
	}

	@Override
	public byte[] OpenEnvelope(int keyIndex, byte[] envelope) {
		return CPKDev.OpenEnvelope(keyIndex, envelope);
	}

	@Override
	public byte[] GenEnv(byte[] pubMatrix, byte[] addresseeId) {
		return CPKDev.GenEnv(pubMatrix, addresseeId);
	}

	@Override
	public byte[] OpenEnv(int userKeyIndex, int isMatrixKey, byte[] envelope) {
		return CPKDev.OpenEnv(userKeyIndex, isMatrixKey, envelope);
	}

	@Override
	public byte[] GenKeyCard(byte[] keyAddress, int pastTime, byte[] cardPin) {
		return CPKDev.GenKeyCard(keyAddress, pastTime, cardPin);
	}

	@Override
	public byte[] SwapEnvelope(byte[] pubMatrix, byte[] oldEnvelope,
			byte[] newAddresseeId) {
		return CPKDev.SwapEnvelope(pubMatrix, oldEnvelope, newAddresseeId);
	}


}
