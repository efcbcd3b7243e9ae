/*
 * Exception for encryption and decryption failures, a CPKCryptographyException subtype, so
 * handlers catching the parent also catch it. It keeps no fields, and each constructor that takes
 * arguments forwards to the parent unchanged.
 */
package com.dormelin.deviceapi.exception;

public class CPKEncryptionAndDecryptionException extends CPKCryptographyException {
    private static final long serialVersionUID = 1L;

    public CPKEncryptionAndDecryptionException() {
    }

    public CPKEncryptionAndDecryptionException(String message, String code, Throwable cause) {
	super(message, code, cause);
    }

    public CPKEncryptionAndDecryptionException(String message, String code) {
	super(message, code);
    }

    public CPKEncryptionAndDecryptionException(String message) {
	super(message);
    }

    public CPKEncryptionAndDecryptionException(Throwable cause, String code) {
	super(cause, code);
    }

    public CPKEncryptionAndDecryptionException(Throwable cause) {
	super(cause);
    }
}
