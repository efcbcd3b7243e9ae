/*
 * Checks that the singleton factory maps four-digit code strings to exceptions of the exact
 * expected class, each keeping its code and a message that begins with the expected text.
 */
package com.dormelin.deviceapi.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CPKExceptionFactoryTest {

	private final CPKExceptionFactory factory = CPKExceptionFactory.getInstance();

	/**
	 * Each code doubles as the assertion message, so a failure names the code that broke.
	 */
	private void check(String code, Class<?> type, String message) {
		CPKException ex = factory.getException(code);
		assertSame(code, type, ex.getClass());
		assertEquals(code, ex.getCode());
		assertTrue(ex.getMessage(), ex.getMessage().startsWith(message));
	}

	@Test
	public void codesBecomeTypedExceptionsWithTheirMessages() {
		check("2000", CPKHardwareException.class, "设备未找到");
		check("3002", CPKDevicePinException.class, "口令错误，剩余重试次数0次");
		check("4001", CPKFileException.class, "文件不存在");
		check("1302", CPKCryptographyException.class, "密钥长度不足");
		check("1401", CPKCryptographyException.class, "密钥不存在");
		check("1603", CPKCryptographyException.class, "密钥不是信封的接收者");
		// Codes 1101 and 9999 both yield plain CPKException rather than a subclass.
		check("1101", CPKException.class, "参数错误");
		check("9999", CPKException.class, "未知错误");
	}
}
