/*
 * Unlike the singleton devices, each instance opens CPK_VIRT with its own path.
 */
package com.dormelin.deviceapi.hardware;

public class CPKVirt extends CPKDeviceTemplete {

	public CPKVirt(String vPath) {
		super(CPKDeviceEnum.CPK_VIRT, vPath);
	}

}
