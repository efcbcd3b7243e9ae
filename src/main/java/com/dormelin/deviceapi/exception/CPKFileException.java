/*
 * File-operation exception under CPKHardwareException, so hardware handlers also catch it; the
 * factory returns it for codes starting with 40, and each constructor that takes arguments
 * forwards to the parent.
 */
package com.dormelin.deviceapi.exception;

public class CPKFileException extends CPKHardwareException {
    private static final long serialVersionUID = 8401551597109182569L;

    public CPKFileException() {
	super();
    }

    public CPKFileException(String message, String code, Throwable cause) {
	super(message, code, cause);
    }

    public CPKFileException(String message, String code) {
	super(message, code);
    }

    public CPKFileException(Throwable cause) {
	super(cause);
    }

    public CPKFileException(Throwable cause, String code) {
	super(cause, code);
    }

}
