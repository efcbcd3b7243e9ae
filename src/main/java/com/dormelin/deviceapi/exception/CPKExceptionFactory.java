/*
 * Turns an error code string into a message and an exception type. One eagerly created instance
 * loads errcode.properties from the classpath once; getException looks up the message, then
 * chooses the subclass from the code's leading digits.
 */
package com.dormelin.deviceapi.exception;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CPKExceptionFactory {
	private static CPKExceptionFactory instance = new CPKExceptionFactory();
	private Properties prop = new Properties();

	public static CPKExceptionFactory getInstance() {
		return instance;
	}

	public CPKException getException(String code){
		String msg = this.getExceptionMsg(code);
		// For example "3001" gives a CPKDevicePinException, "1301" a CPKCryptographyException and
		// a code matching no prefix a plain CPKException, each carrying the looked-up text; a null
		// code throws NullPointerException.
		if(code.startsWith("10") || code.startsWith("20") || code.startsWith("50") || code.startsWith("51")){
			return new CPKHardwareException(msg,code);
		}else   if(code.startsWith("30")){
			return new CPKDevicePinException(msg,code);
		}else   if(code.startsWith("40")){
			return new CPKFileException(msg,code);
		}else   if(code.startsWith("60")){
			return new CPKDevicePinException(msg,code);
		}else   if(code.startsWith("110")){
			return new CPKException(msg,code);
		}else   if(code.startsWith("120")){
			return new CPKException(msg,code);
		}else   if(code.startsWith("130")){
			return new CPKCryptographyException(msg,code);
		}else   if(code.startsWith("140")){
			return new CPKCryptographyException(msg,code);
		}else   if(code.startsWith("150") || code.startsWith("160")){
			return new CPKCryptographyException(msg,code);
		}else{
			return new CPKException(msg,code);
		}

	}

	private CPKExceptionFactory() {
		// Runs once during class initialisation; an IOException is only printed, so entries not
		// read stay missing and those codes get the default message.
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("errcode.properties")) {
			prop.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getExceptionMsg(String code) {
		// A code absent from the table gets a fixed default text rather than null.
		return prop.getProperty(code,"未知错误");
	}

}
