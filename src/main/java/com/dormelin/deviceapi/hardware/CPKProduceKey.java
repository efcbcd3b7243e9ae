/*
 * Keeps one eagerly built instance, so the CPK_PKEY device opens at class initialization and is
 * shared by all callers.
 */
package com.dormelin.deviceapi.hardware;

public class CPKProduceKey extends CPKDeviceTemplete {

	private static CPKProduceKey instance = new CPKProduceKey();

	private CPKProduceKey() {
		super(CPKDeviceEnum.CPK_PKEY);
	}

	public static CPKProduceKey getInstance() {
		return instance;
	}
}
