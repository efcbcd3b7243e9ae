/*
 * Hardware-level exception returned by the factory for codes starting with 10, 20, 50 or 51, and
 * extended by the file, PIN and device-not-found exceptions; it forwards its arguments to
 * CPKException.
 */
package com.dormelin.deviceapi.exception;

public class CPKHardwareException extends CPKException {
    private static final long serialVersionUID = 1L;

    public CPKHardwareException() {
	super();
    }

    public CPKHardwareException(String message, String code, Throwable cause) {
	super(message, code, cause);
    }

    public CPKHardwareException(String message, String code) {
	super(message, code);
    }

    public CPKHardwareException(Throwable cause) {
	super(cause);
    }

    public CPKHardwareException(Throwable cause, String code) {
	super(cause, code);
    }

}
