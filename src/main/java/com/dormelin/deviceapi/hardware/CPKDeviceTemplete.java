/*
 * Wraps a native CPKJni handle as a CPKDevice and turns each native call's status into either a
 * return value or a typed exception. Each constructor opens the device through the JNI object
 * taken from the device enum. Every operation then goes through that one handle, and close()
 * releases it, so calls belong between construction and close. Native results report errors in one
 * of three forms: an int status; a two-element array holding the status text and then the payload;
 * or a single byte array that is itself the status text when it is at most five bytes long.
 * Statuses without a special case are mapped by CPKExceptionFactory and, when the result is not
 * already the method's declared type, wrapped in it together with the status code.
 */
package com.dormelin.deviceapi.hardware;

import com.dormelin.deviceapi.exception.CPKCryptographyException;
import com.dormelin.deviceapi.exception.CPKDeviceNotFoundException;
import com.dormelin.deviceapi.exception.CPKDevicePinException;
import com.dormelin.deviceapi.exception.CPKDigitalSignaturesException;
import com.dormelin.deviceapi.exception.CPKEncryptionAndDecryptionException;
import com.dormelin.deviceapi.exception.CPKException;
import com.dormelin.deviceapi.exception.CPKExceptionFactory;
import com.dormelin.deviceapi.exception.CPKFileException;
import com.dormelin.deviceapi.exception.CPKHardwareException;
import com.dormelin.deviceapi.jni.CPKJni;
import com.dormelin.deviceapi.software.Tool;

import java.io.UnsupportedEncodingException;

public abstract class CPKDeviceTemplete implements CPKDevice {

	private CPKExceptionFactory exFactory = CPKExceptionFactory.getInstance();
	/**
	 * Handle used by every method; it is set only in the constructors and used until close().
	 */
	private CPKJni jni = null;

	/**
	 * Opens the device with the path's bytes in the platform default charset; a null vPath throws
	 * NullPointerException before Open is reached.
	 */
	public CPKDeviceTemplete(CPKDeviceEnum device, String vPath) {
		jni = device.getJni();
		jni.Open(device.getType(), vPath.getBytes(),0);
	}

	/**
	 * Opens the device with a null path, the form the singleton subclasses use.
	 */
	public CPKDeviceTemplete(CPKDeviceEnum device) {
		jni = device.getJni();
		jni.Open(device.getType(),null, 0);
	}
	
	@Override
	public String getJNIVersion(){
		// Decodes the version bytes with the platform default charset.
		return new String(jni.GetJNIVersion());
	}

	/**
	 * 验证pin码
	 * 
	 * @param pin
	 * @throws CPKDeviceNotFoundException
	 * @throws CPKDevicePinException
	 */
	@Override
	public void verifyPin(UserType type, String pin)
			throws CPKDevicePinException, CPKDeviceNotFoundException {
		// The PIN is encoded with the platform default charset before the byte-array overload
		// checks it.
		verifyPin(type,pin.getBytes());
	}
	
	@Override
	public void verifyPin(UserType type, byte[] pin)
			throws CPKDevicePinException, CPKDeviceNotFoundException {
		// rv[0] is the status; rv[1] is read only on the fallback branch, as the remaining-tries
		// count.
		int[] rv = jni.VerifyPin(type.getType(), pin);
		// Codes 2000, 3001 and 3003 are built directly here without the factory, and the 3001 and
		// 3003 exceptions carry no remaining-tries count.
		if (rv[0] == 0) {
			return;
		} else if (rv[0] == 2000) {
			throw new CPKDeviceNotFoundException("设备未找到", String.valueOf(rv[0]));
		} else if (rv[0] == 3001) {
			throw new CPKDevicePinException("口令类型错误", "3001",
					false);
		} else if (rv[0] == 3003) {
			throw new CPKDevicePinException("口令长度错误", "3003",
					false);
		} else {
			// Any other status goes through the factory, and a result that is not already a
			// CPKDevicePinException is wrapped in one, so callers still get the declared type with
			// the tries left.
			CPKException ex =  exFactory.getException(String.valueOf(rv[0]));
			if(ex instanceof CPKDevicePinException){
				((CPKDevicePinException)ex).setLeftTimes(rv[1]);
				throw (CPKDevicePinException)ex;
			}else{
				CPKDevicePinException pinEx = new CPKDevicePinException(ex,
						String.valueOf(rv[0]));
				pinEx.setLeftTimes(rv[1]);
				throw pinEx;
			}
		}
	}

	/**
	 * 获得介质编号
	 * 
	 * @return String
	 * @throws CPKDeviceNotFoundException
	 */
	@Override
	public String getSn() throws CPKDeviceNotFoundException {
		// The result is either the serial or, when five bytes or fewer, an error code string. For
		// example, a four-byte result "2000" goes to the factory, while a six-byte result is
		// returned as the serial, so a real serial of five bytes or fewer would be read as an
		// error.
		byte[] rv = jni.GetSn();
		String errcode = new String(rv);
		if (rv.length <= 5) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKDeviceNotFoundException){
				throw (CPKDeviceNotFoundException)ex;
			}else{
				throw new CPKDeviceNotFoundException(ex,errcode);
			}
		} else {
			return new String(rv);
		}
	}

	/**
	 * 关闭设备
	 */
	@Override
	public void close() {
		// Calls native Close on the handle opened in the constructor; this object keeps no open or
		// closed flag.
		jni.Close();
	}

	/**
	 * 
	 * @param oldPin
	 * @param newPin
	 * @throws CPKDeviceNotFoundException
	 * @throws CPKDevicePinException
	 */
	@Override
	public void modifyPin(UserType type, String oldPin, String newPin)
			throws CPKDevicePinException, CPKDeviceNotFoundException {
		// The old PIN is verified first, so a wrong old PIN fails with verifyPin's exception and
		// tries-left count before ModifyPin is called.
		verifyPin(type,oldPin);
		int rv = -1;
		try {
			// Both PINs are sent as ISO-8859-1 bytes, one byte per char.
			rv = jni.ModifyPin(type.getType(), oldPin.getBytes("ISO-8859-1"),
					newPin.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support ISO-8859-1, so this branch is not expected to run.
			throw new CPKDevicePinException(e);
		}
		if (rv != 0) {
			// Here 3001 and 3003 refer to the new PIN, since the old one has already passed
			// verification.
			if(rv == 3001){
				throw new CPKDevicePinException("新口令类型错误", "3001",
						false);
			}else if(rv == 3003){
				throw new CPKDevicePinException("新口令长度错误", "3003",
						false);
			}else{
				CPKException ex = exFactory.getException(String.valueOf(rv));
				if(ex instanceof CPKDevicePinException){
					throw (CPKDevicePinException)ex;
				}else{
					throw new CPKDevicePinException(ex,String.valueOf(rv));
				}
			}
		}
	}

	/**
	 * 解锁
	 * 
	 * @throws CPKHardwareException
	 */
	@Override
	public void unlockPin(UserType type) throws CPKHardwareException {
		// Status 0 is success; any other status is mapped by the factory and wrapped in
		// CPKHardwareException when it is of another type.
		int rv = jni.UnlockPin(type.getType());
		if (rv != 0) {
			CPKException ex = exFactory.getException(String.valueOf(rv));
			if(ex instanceof CPKHardwareException){
				throw (CPKHardwareException)ex;
			}else{
				throw new CPKHardwareException(ex,String.valueOf(rv));
			}
		}
	}

	/**
	 * 创建文件
	 * 
	 * @param fileId
	 * @throws CPKFileException
	 */
	@Override
	public void createFile(int fileId) throws CPKFileException{
		// createFile, writeFile, readFile and deleteFile share the same status-to-CPKFileException
		// mapping.
		int rv = jni.CreateFile(fileId);
		if (rv != 0) {
			CPKException ex =  exFactory.getException(String.valueOf(rv));
			if(ex instanceof CPKFileException){
				throw (CPKFileException)ex;
			}else{
				throw new CPKFileException(ex,String.valueOf(rv));
			}
		}
	}

	/**
	 * 向文件中写入数据
	 * 
	 * @param fileId
	 * @param data
	 * @throws CPKFileException
	 */
	@Override
	public void writeFile(int fileId, String data) throws CPKFileException {
		// Data is written as platform default charset bytes, and readFile decodes with the same
		// charset.
		int rv = jni.WriteFile(fileId, data.getBytes());
		if (rv != 0) {
			CPKException ex =  exFactory.getException(String.valueOf(rv));
			if(ex instanceof CPKFileException){
				throw (CPKFileException)ex;
			}else{
				throw new CPKFileException(ex,String.valueOf(rv));
			}
		}
	}

	/**
	 * 读文件
	 * 
	 * @param fileId
	 * @return
	 * @throws CPKFileException
	 */
	@Override
	public String readFile(int fileId) throws CPKFileException {
		// rv[0] holds the status as text and rv[1] the file contents; rv[1] is read only once the
		// status equals "0".
		byte[][] rv = jni.ReadFile(fileId);
		String errcode = new String(rv[0]);
		if (!errcode.equals("0")) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKFileException){
				throw (CPKFileException)ex;
			}else{
				throw new CPKFileException(ex,errcode);
			}
		}
		return new String(rv[1]);
	}

	/**
	 * 删除文件
	 * 
	 * @param fileId
	 * @throws CPKFileException
	 */
	@Override
	public void deleteFile(int fileId) throws CPKFileException {
		int rv = jni.DeleteFile(fileId);
		if (rv != 0) {
			CPKException ex =  exFactory.getException(String.valueOf(rv));
			if(ex instanceof CPKFileException){
				throw (CPKFileException)ex;
			}else{
				throw new CPKFileException(ex,String.valueOf(rv));
			}
		}
	}

	/**
	 * 获取随机数
	 * 
	 * @param randLen
	 * @return
	 * @throws CPKCryptographyException
	 */
	@Override
	public String getRandom(int randLen) throws CPKCryptographyException {
		byte[][] rv = jni.GetRandom(randLen);
		String errcode = new String(rv[0]);
		if (!errcode.equals("0")) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKCryptographyException){
				throw (CPKCryptographyException)ex;
			}else{
				throw new CPKCryptographyException(ex,errcode);
			}
		}
		// Returns the random bytes in the form Tool.Bytes2Hex produces rather than as raw bytes.
		return Tool.Bytes2Hex(rv[1]);
	}

	/**
	 * 获取keyId
	 * 
	 * @param index
	 * @param isMatrix
	 * @return
	 * @throws CPKCryptographyException
	 */
	@Override
	public String getKeyId(Identification index, boolean isMatrix)
			throws CPKCryptographyException {
		// isMatrix is sent as 1 or 0, and the returned id is decoded as UTF-8 rather than with the
		// platform default charset.
		byte[][] rv = jni.GetKeyId(index.getIndex(),
				isMatrix ? 1 : 0);
		String errcode = new String(rv[0]);
		if (!errcode.equals("0")) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKCryptographyException){
				throw (CPKCryptographyException)ex;
			}else{
				throw new CPKCryptographyException(ex,errcode);
			}
		}
		try {
			return new String(rv[1], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CPKCryptographyException(e);
		}
	}

	/**
	 * @param keyIndex
	 * @param data
	 * @return
	 * @throws CPKDigitalSignaturesException
	 */
	@Override
	public byte[] sign(Identification keyIndex, byte[] data)
			throws CPKDigitalSignaturesException {
		// A real signature must be longer than five bytes, because a result of five bytes or fewer
		// is read as an error code string.
		byte[] rv = jni.SignData(keyIndex.getIndex(), data);
		String errcode = new String(rv);
		if (rv.length <= 5) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKDigitalSignaturesException){
				throw (CPKDigitalSignaturesException)ex;
			}else{
				throw new CPKDigitalSignaturesException(ex,errcode);
			}
		} else {
			return rv;
		}
	}

	/**
	 * @param keyIndex
	 * @param cipher
	 * @return
	 * @throws CPKEncryptionAndDecryptionException
	 */
	@Override
	public byte[] decrypt(Identification keyIndex, byte[] cipher)
			throws CPKEncryptionAndDecryptionException {
		// Pair form like readFile: the status text must be "0" before rv[1] is returned as the
		// plaintext.
		byte[][] rv = jni.DecryptData(keyIndex.getIndex(), cipher);
		String errcode = new String(rv[0]);
		if (!errcode.equals("0")) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex,errcode);
			}
		}
		return rv[1];
	}

	/**
	 * @param keyType
	 * @param data
	 * @return
	 * @throws CPKEncryptionAndDecryptionException
	 */
	@Override
	public byte[] symEncrypt(SymKeyType keyType, byte[] data)
			throws CPKEncryptionAndDecryptionException {
		// SymKeyType's 0 or 1 selects the key; the ciphertext comes back directly and follows the
		// five-byte error rule.
		byte[] rv = jni.SymEncrypt(keyType.getType(), data);
		String errcode = new String(rv);
		if (rv.length <= 5) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex,errcode);
			}
		} else {
			return rv;
		}
	}

	/**
	 * @param keyType
	 * @param cipher
	 * @return
	 * @throws CPKEncryptionAndDecryptionException
	 */
	@Override
	public byte[] symDecrypt(SymKeyType keyType, byte[] cipher)
			throws CPKEncryptionAndDecryptionException {
		// Same key selection as symEncrypt, but the result comes as a status and payload pair.
		byte[][] rv = jni.SymDecrypt(keyType.getType(), cipher);
		String errcode = new String(rv[0]);
		if (!errcode.equals("0")) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex,errcode);
			}
		}
		return rv[1];
	}

	/**
	 * @param data
	 * @return
	 * @throws CPKCryptographyException
	 */
	@Override
	public byte[] sha1(byte[] data) throws CPKCryptographyException {
		// Empty input is rejected in Java before the native call, with a message saying the source
		// data length cannot be zero.
		if (data.length == 0) {
			throw new CPKCryptographyException("源数据长度不能为０");
		}
		byte[] rv = jni.SHA1(data);
		String errcode = new String(rv);
		if (rv.length <= 5) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKCryptographyException){
				throw (CPKCryptographyException)ex;
			}else{
				throw new CPKCryptographyException(ex,errcode);
			}
		} else {
			return rv;
		}
	}

	/**
	 * @param index
	 * @param envelope
	 * @return
	 * @throws CPKEncryptionAndDecryptionException
	 */
	@Override
	public byte[] openEnvelope(Identification index, byte[] envelope)
			throws CPKEncryptionAndDecryptionException {
		// Calls native OpenEnvelope, which takes no export flag, and always expects the opened
		// data back.
		byte[] rv = jni.OpenEnvelope(index.getIndex(), envelope);
		String errcode = new String(rv);
		if (rv.length <= 5) {
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex,errcode);
			}
		} else {
			return rv;
		}
	}

	/**
	 * @param pubmatrix
	 * @param addressId
	 * @return
	 * @throws CPKEncryptionAndDecryptionException
	 */
	@Override
	public byte[] makeEnvelope(String pubmatrix, String addressId)
			throws CPKEncryptionAndDecryptionException {
		// Both strings are sent as platform default charset bytes.
		byte[] rv = jni.GenEnv(pubmatrix.getBytes(), addressId.getBytes());
		if (rv.length <= 5) {
			String errcode = new String(rv);
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKEncryptionAndDecryptionException){
				throw (CPKEncryptionAndDecryptionException)ex;
			}else{
				throw new CPKEncryptionAndDecryptionException(ex,errcode);
			}
		} else {
			return rv;
		}
	}

	/**
	 * @param index
	 * @param envelope
	 * @param isExport
	 * @return
	 * @throws CPKEncryptionAndDecryptionException
	 */
	@Override
	public byte[] openEnvelope(Identification index, byte[] envelope,
			boolean isExport) throws CPKEncryptionAndDecryptionException {
		// The export flag goes to native OpenEnv as 1 or 0 and also decides how the result is
		// read.
		int isExp = isExport ? 1 : 0;
		byte[] rv = jni.OpenEnv(isExp, index.getIndex(), envelope);
		// When exporting, the opened data must come back as more than five bytes and is returned.
		if (isExport) {
			if (rv.length <= 5) {
				String errcode = new String(rv);
				CPKException ex = exFactory.getException(errcode);
				if(ex instanceof CPKEncryptionAndDecryptionException){
					throw (CPKEncryptionAndDecryptionException)ex;
				}else{
					throw new CPKEncryptionAndDecryptionException(ex,errcode);
				}
			} else {
				return rv;
			}
		} else {
			// Without export nothing is returned: a null result or one longer than five bytes
			// counts as success and yields null, and only a non-null result of five bytes or fewer
			// is an error.
			if (rv != null && rv.length <= 5) {
				String errcode = new String(rv);
				CPKException ex = exFactory.getException(errcode);
				if(ex instanceof CPKEncryptionAndDecryptionException){
					throw (CPKEncryptionAndDecryptionException)ex;
				}else{
					throw new CPKEncryptionAndDecryptionException(ex,errcode);
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * @param keyId
	 * @param period
	 * @param skey
	 * @return
	 * @throws CPKCryptographyException
	 */
	@Override
	public byte[] genKeyCard(String keyId, int period, byte[] skey)
			throws CPKCryptographyException {
		byte[] rv = jni.GenKeyCard(keyId.getBytes(), period, skey);
		// A null native result is returned as null rather than treated as an error; only a
		// non-null result of five bytes or fewer is decoded as an error code.
		if (rv != null && rv.length <= 5) {
			String errcode = new String(rv);
			CPKException ex = exFactory.getException(errcode);
			if(ex instanceof CPKCryptographyException){
				throw (CPKCryptographyException)ex;
			}else{
				throw new CPKCryptographyException(ex,errcode);
			}
		} else {
			return rv;
		}
	}

	/**
	 * @param pubmatrix
	 * @param envelope
	 * @param addresseeId
	 * @return
	 * @throws CPKEncryptionAndDecryptionException
	 */
	@Override
	public byte[] SwapEnvelope(String pubmatrix, byte[] envelope,
			String addresseeId) throws CPKEncryptionAndDecryptionException {
		try {
			// pubmatrix uses the platform default charset while addresseeId uses ISO-8859-1; a
			// null result passes through as null, as in genKeyCard.
			byte[] rv = jni.SwapEnvelope(pubmatrix.getBytes(), envelope,
					addresseeId.getBytes("ISO-8859-1"));
			if (rv != null && rv.length <= 5) {
				String errcode = new String(rv);
				CPKException ex = exFactory.getException(errcode);
				if(ex instanceof CPKEncryptionAndDecryptionException){
					throw (CPKEncryptionAndDecryptionException)ex;
				}else{
					throw new CPKEncryptionAndDecryptionException(ex,errcode);
				}
			} else {
				return rv;
			}
		} catch (UnsupportedEncodingException e) {
			throw new CPKEncryptionAndDecryptionException(e);
		}
	}

	@Override
	public String getMatrixId(Identification index) throws CPKCryptographyException {
		// Takes the matrix form of the key id and returns the text after the first '@'. For
		// example, "a@b" gives "b" and "a@b@c" also gives "b", while "a" and "a@" throw, because
		// split drops the trailing empty part.
		String id = getKeyId(index, true);
		String[] parts = id.split("@");
		if(parts.length<2)throw new CPKCryptographyException("can't get matrix id");
		return parts[1];
	}

}
