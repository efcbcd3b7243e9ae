/*
 * PIN failure exception that can carry a remaining-retry count and add it to the message text; the
 * count comes only from the int constructor or setLeftTimes.
 */
package com.dormelin.deviceapi.exception;

public class CPKDevicePinException extends CPKHardwareException {
    private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 unless given, so a default-built exception reports zero retries left.
	 */
	private int leftTimes=0;
	/**
	 * Set only by the boolean constructor; every other constructor keeps it true.
	 */
	private boolean fullLog=true;

    public CPKDevicePinException() {
    }

    public CPKDevicePinException(String message, String code, Throwable cause) {
	super(message, code, cause);

    }

    public CPKDevicePinException(String message, String code) {
	super(message, code);

    }

	public CPKDevicePinException(String message, String code, boolean fullLog) {
		super(message, code);
		this.fullLog = fullLog;
	}

	public CPKDevicePinException(String message, String code, int leftTimes) {
		super(message, code);
		this.leftTimes = leftTimes;
	}

	public CPKDevicePinException(Throwable cause) {
	super(cause);

    }

	public int getLeftTimes() {
		return leftTimes;
	}

	public void setLeftTimes(int leftTimes) {
		this.leftTimes = leftTimes;
	}

	public CPKDevicePinException(Throwable cause, String code) {
	super(cause, code);

    }

	@Override
	public String getMessage() {
		// With fullLog true, a message "PIN error" and leftTimes 3 yield that message followed by
		// a suffix containing 3; with false the base message is returned unchanged.
		if(this.fullLog){
			return super.getMessage() + "，剩余重试次数" + this.leftTimes + "次";
		}else{
			return super.getMessage();
		}

	}
}
