/*
 * Hardware exception for a device that cannot be found; it adds no state, and each constructor
 * that takes arguments forwards to CPKHardwareException, so getCode is answered by CPKException.
 */
package com.dormelin.deviceapi.exception;

public class CPKDeviceNotFoundException extends CPKHardwareException {
    private static final long serialVersionUID = -4680223435894795068L;

    /**
     * The no-argument form leaves the code null.
     */
    public CPKDeviceNotFoundException() {
    }

    public CPKDeviceNotFoundException(String message, String code, Throwable cause) {
	super(message, code, cause);

    }

    public CPKDeviceNotFoundException(String message, String code) {
	super(message, code);

    }

    public CPKDeviceNotFoundException(Throwable cause) {
	super(cause);

    }

    public CPKDeviceNotFoundException(Throwable cause, String code) {
	super(cause, code);

    }

}
