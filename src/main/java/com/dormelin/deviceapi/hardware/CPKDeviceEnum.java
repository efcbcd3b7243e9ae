/*
 * Lists the device kinds, pairing each with its own CPKDevJni binding and an integer type code
 * from 0 to 5.
 */
package com.dormelin.deviceapi.hardware;

import com.dormelin.deviceapi.jni.CPKDevJni;
import com.dormelin.deviceapi.jni.CPKJni;

public enum CPKDeviceEnum {
    /**
     * CPK白色电子卡
     **/
    CPK_UKEY(new CPKDevJni(), 0),
    /**
     * CPK数字证书卡
     **/
    CPK_CARD(new CPKDevJni(), 1),
    /**
     * CPK测试卡
     **/
    CPK_TCARD(new CPKDevJni(), 2),
    /** 受控设备 **/
    CPK_SKEY(new CPKDevJni(), 3),
    /**
     * 非受控设备
     **/
    CPK_PKEY(new CPKDevJni(), 4),
    /**
     * 虚拟设备
     **/
    CPK_VIRT(new CPKDevJni(), 5);

    private CPKJni jni;
    /**
     * Value returned by getType, following declaration order, e.g. CPK_CARD is 1.
     */
    private int type;

    private CPKDeviceEnum(CPKJni jni, int type) {
	this.jni = jni;
	this.type = type;
    }

    public CPKJni getJni() {
	return jni;
    }

    public int getType() {
	return type;
    }
}
