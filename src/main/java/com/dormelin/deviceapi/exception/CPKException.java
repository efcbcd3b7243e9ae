/*
 * Root checked exception of the device API, pairing a message with an optional error code read
 * through getCode.
 */
package com.dormelin.deviceapi.exception;

public class CPKException extends Exception {
    private static final long serialVersionUID = 1L;
    protected String code;
    /**
     * Set only by the message-and-code constructor; getMessage is not overridden here, so callers
     * see the text stored by Exception.
     */
    protected String message;
    
    public CPKException() {
	super();
    }

    public CPKException(String message) {
	super(message);
    }

    public CPKException(String message,String code ) {
   	super(message);
   	this.code = code;
   	this.message = message;
       }

    public CPKException(String message, String code, Throwable cause) {
	super(message, cause);
	this.code = code;
    }

    public CPKException(Throwable cause) {
	super(cause);
    }

    public CPKException(Throwable cause, String code) {
	super(cause);
	this.code = code;
    }

    public String getCode() {
	return code;
    }
}
