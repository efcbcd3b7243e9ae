/*
 * Single shared instance; the CPK_TCARD device is opened when the class is initialized.
 */
package com.dormelin.deviceapi.hardware;

public class CPKTFCard extends CPKDeviceTemplete {

	private static CPKTFCard instance = new CPKTFCard();

	private CPKTFCard() {
		super(CPKDeviceEnum.CPK_TCARD);
	}

	public static CPKTFCard getInstance() {
		return instance;
	}
}
