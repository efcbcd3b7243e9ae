/*
 * Marks failures of cryptographic operations; the factory returns it for codes starting with 130,
 * 140, 150 or 160, and the signature and encryption exceptions extend it. Each constructor that
 * takes arguments only forwards to CPKException.
 */
package com.dormelin.deviceapi.exception;

public class CPKCryptographyException extends CPKException {
    private static final long serialVersionUID = 3486870130989364333L;

    public CPKCryptographyException() {
    }

    public CPKCryptographyException(String message) {
	super(message);
    }

    public CPKCryptographyException(String message, String code, Throwable cause) {
	super(message, code, cause);
    }

    public CPKCryptographyException(String message, String code) {
	super(message, code);
    }

    public CPKCryptographyException(Throwable cause) {
	super(cause);
    }

    public CPKCryptographyException(Throwable cause, String code) {
	super(cause, code);
    }

}
