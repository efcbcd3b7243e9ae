/*
 * Single shared instance; the CPK_UKEY device is opened when the class is initialized.
 */
package com.dormelin.deviceapi.hardware;

public class CPKUsbKey extends CPKDeviceTemplete {

	private static CPKUsbKey instance = new CPKUsbKey();

	private CPKUsbKey() {
		super(CPKDeviceEnum.CPK_UKEY);
	}

	public static CPKUsbKey getInstance() {
		return instance;
	}
}
