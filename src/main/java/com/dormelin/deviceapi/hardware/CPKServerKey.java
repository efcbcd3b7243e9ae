/*
 * Holds one instance created at class initialization, which opens the CPK_SKEY device once for all
 * callers.
 */
package com.dormelin.deviceapi.hardware;

public class CPKServerKey extends CPKDeviceTemplete {

	private static CPKServerKey instance = new CPKServerKey();

	private CPKServerKey() {
		super(CPKDeviceEnum.CPK_SKEY);
	}

	public static CPKServerKey getInstance() {
		return instance;
	}
}
