/*
 * Eagerly created singleton for the certificate card, set up by passing CPK_CARD to the
 * CPKDeviceTemplete constructor.
 */
package com.dormelin.deviceapi.hardware;

/**
 * CPK数字证书卡
 */
public class CPKCard extends CPKDeviceTemplete {
    private static CPKCard instance = new CPKCard();

    public static CPKCard getInstance() {
	return instance;
    }

    private CPKCard() {
	super(CPKDeviceEnum.CPK_CARD);
    }
}
