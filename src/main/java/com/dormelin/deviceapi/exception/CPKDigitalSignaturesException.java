/*
 * Signature failure exception under CPKCryptographyException with no fields of its own; each
 * constructor that takes arguments forwards unchanged, so the code is held by CPKException, and
 * the factory never builds this type directly.
 */
package com.dormelin.deviceapi.exception;

public class CPKDigitalSignaturesException extends CPKCryptographyException {

    public CPKDigitalSignaturesException() {
    }

    public CPKDigitalSignaturesException(String message, String code, Throwable cause) {
	super(message, code, cause);
    }

    public CPKDigitalSignaturesException(String message, String code) {
	super(message, code);
    }

    public CPKDigitalSignaturesException(String message) {
	super(message);
    }

    public CPKDigitalSignaturesException(Throwable cause, String code) {
	super(cause, code);
    }

    public CPKDigitalSignaturesException(Throwable cause) {
	super(cause);
    }

}
