/*
 * Tests jobs that change device state, each on a virtual device made fresh per test in its own
 * temporary folder. The PIN tests trace the wrong-try counter down to a lock and back through
 * super-user unlock; the file tests walk one file number through create, write, read and delete,
 * with 4002 for a duplicate and 4001 for a missing file.
 */
package com.dormelin.deviceapi.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dormelin.deviceapi.exception.CPKDeviceNotFoundException;
import com.dormelin.deviceapi.exception.CPKDevicePinException;
import com.dormelin.deviceapi.exception.CPKEncryptionAndDecryptionException;
import com.dormelin.deviceapi.exception.CPKFileException;
import com.dormelin.deviceapi.jni.CPKDevJni;

/**
 * The jobs that change a device, each on a fresh virtual device that CPKDevJni makes and CPKVirt
 * opens (user PIN 12345678, super PIN 88888888).
 */
public class CPKVirtTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CPKDevice device;

	@Before
	public void freshDevice() {
		String path = new File(tmp.getRoot(), "virt").getPath();
		// The CPKDevJni construction must come first: a CPKVirt opened on a path where none was
		// made fails with device not found on use, as the last test shows.
		new CPKDevJni(5, path.getBytes(), 1);
		device = new CPKVirt(path);
	}

	private CPKDevicePinException wrongPin(UserType type, String pin) {
		return assertThrows(CPKDevicePinException.class, () -> device.verifyPin(type, pin));
	}

	@Test
	public void verifiesPinsAndCountsWrongTries() throws Exception {
		device.verifyPin(UserType.NORMAL_USER, "12345678");
		device.verifyPin(UserType.SUPER_USER, "88888888".getBytes());
		CPKDevicePinException wrong = wrongPin(UserType.NORMAL_USER, "00000000");
		assertEquals("3002", wrong.getCode());
		assertEquals(5, wrong.getLeftTimes());
		// A too-short PIN such as 123 gets 3003 rather than the 3002 of a wrong one.
		assertEquals("3003", wrongPin(UserType.NORMAL_USER, "123").getCode());
	}

	@Test
	public void modifiesAPin() throws Exception {
		device.modifyPin(UserType.NORMAL_USER, "12345678", "87654321");
		device.verifyPin(UserType.NORMAL_USER, "87654321");
		assertEquals("3002", wrongPin(UserType.NORMAL_USER, "12345678").getCode());
		assertEquals("3003", assertThrows(CPKDevicePinException.class,
				() -> device.modifyPin(UserType.NORMAL_USER, "87654321", "12")).getCode());
	}

	@Test
	public void lockedPinUnlocksOnlyForTheSuperUser() throws Exception {
		// Six wrong tries count the remainder from 5 down to 0, after which even the right PIN
		// gets 3004.
		for (int i = 5; i >= 0; i--) {
			assertEquals(i, wrongPin(UserType.NORMAL_USER, "00000000").getLeftTimes());
		}
		assertEquals("3004", wrongPin(UserType.NORMAL_USER, "12345678").getCode());
		// Unlocking needs a verified super-user PIN first: before it the call gets 3005, after it
		// the original user PIN verifies again.
		assertEquals("3005", assertThrows(CPKDevicePinException.class,
				() -> device.unlockPin(UserType.NORMAL_USER)).getCode());
		device.verifyPin(UserType.SUPER_USER, "88888888");
		device.unlockPin(UserType.NORMAL_USER);
		device.verifyPin(UserType.NORMAL_USER, "12345678");
	}

	@Test
	public void createsWritesReadsAndDeletesFiles() throws Exception {
		device.createFile(3);
		device.writeFile(3, "设备文件");
		assertEquals("设备文件", device.readFile(3));
		assertEquals("4002", assertThrows(CPKFileException.class, () -> device.createFile(3)).getCode());
		device.deleteFile(3);
		assertEquals("4001", assertThrows(CPKFileException.class, () -> device.readFile(3)).getCode());
		assertEquals("4001", assertThrows(CPKFileException.class, () -> device.writeFile(3, "x")).getCode());
		assertEquals("4001", assertThrows(CPKFileException.class, () -> device.deleteFile(3)).getCode());
	}

	@Test
	public void envelopKeyIsMissingUntilAnEnvelopeIsKept() {
		assertEquals("1401", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> device.symEncrypt(SymKeyType.ENVELOP_KEY, new byte[8])).getCode());
	}

	@Test
	public void closedOrMissingDeviceIsNotFound() throws Exception {
		assertTrue(device.getSn().startsWith("VIRT"));
		device.close();
		// After close, later calls such as getSn and verifyPin are refused as device not found,
		// with code 2000.
		assertEquals("2000", assertThrows(CPKDeviceNotFoundException.class, () -> device.getSn()).getCode());
		assertThrows(CPKDeviceNotFoundException.class, () -> device.verifyPin(UserType.NORMAL_USER, "12345678"));
		// Constructing a CPKVirt on a path with no device succeeds; the not-found error comes only
		// with the first call.
		CPKDevice missing = new CPKVirt(new File(tmp.getRoot(), "none").getPath());
		assertThrows(CPKDeviceNotFoundException.class, () -> missing.getSn());
	}
}
