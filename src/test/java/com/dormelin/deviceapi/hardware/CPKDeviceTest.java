/*
 * Tests device jobs on the USB key by feeding each side's output to the other: device signatures
 * are verified by the software API, and software ciphers and envelopes are decrypted or opened on
 * the device. Failures assert the four-digit code, which can come as different classes: 1401 for
 * an empty slot is CPKCryptographyException from getMatrixId but CPKDigitalSignaturesException
 * from sign.
 */
package com.dormelin.deviceapi.hardware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.dormelin.deviceapi.exception.CPKCryptographyException;
import com.dormelin.deviceapi.exception.CPKDigitalSignaturesException;
import com.dormelin.deviceapi.exception.CPKEncryptionAndDecryptionException;
import com.dormelin.deviceapi.software.Algorithm;
import com.dormelin.deviceapi.software.CPKSoftwareApi;
import com.dormelin.deviceapi.software.Tool;

/**
 * The device jobs on the sample device that CPK_DEVICE names: slot SERIAL_NUMBER holds
 * alice@DemoMatrix and slot CELL_PHONE holds bob@DemoMatrix.
 */
public class CPKDeviceTest {

	private static final String MATRIX = "DemoMatrix";
	private final CPKDevice device = CPKUsbKey.getInstance();
	private final CPKSoftwareApi soft = CPKSoftwareApi.getInstance();
	private final byte[] data = "转账 100 元".getBytes(StandardCharsets.UTF_8);

	@Test
	public void opensEachKindAndReadsTheLibraryVersion() {
		CPKDevice[] kinds = { CPKUsbKey.getInstance(), CPKCard.getInstance(), CPKTFCard.getInstance(),
				CPKServerKey.getInstance(), CPKProduceKey.getInstance() };
		for (CPKDevice kind : kinds) {
			assertTrue(kind.getJNIVersion().startsWith("CPK native stand-in"));
		}
	}

	@Test
	public void readsTheSerialNumber() throws Exception {
		assertEquals("CPK-STUB-000001", device.getSn());
	}

	@Test
	public void randomIsHexOfTwiceTheLength() throws Exception {
		// Eight random bytes give sixteen uppercase hex characters, the format Tool.Bytes2Hex
		// produces; a length of zero is refused with 1101.
		assertTrue(device.getRandom(8).matches("[0-9A-F]{16}"));
		assertEquals("1101", assertThrows(CPKCryptographyException.class, () -> device.getRandom(0)).getCode());
	}

	@Test
	public void readsKeyIdAndMatrixIdOfASlot() throws Exception {
		assertEquals("alice@DemoMatrix", device.getKeyId(Identification.SERIAL_NUMBER, true));
		assertEquals("alice", device.getKeyId(Identification.SERIAL_NUMBER, false));
		assertEquals(MATRIX, device.getMatrixId(Identification.CELL_PHONE));
		assertEquals("1401", assertThrows(CPKCryptographyException.class,
				() -> device.getMatrixId(Identification.REAL_NAME)).getCode());
	}

	@Test
	public void signatureVerifiesWithTheSoftwareApi() throws Exception {
		// Signing with the CELL_PHONE slot makes bob the signer read back from the signature,
		// while the empty EMAIL slot refuses with 1401.
		byte[] signed = device.sign(Identification.CELL_PHONE, data);
		soft.verify(MATRIX, data, signed);
		assertEquals("bob", soft.getSignerId(signed));
		assertEquals("1401", assertThrows(CPKDigitalSignaturesException.class,
				() -> device.sign(Identification.EMAIL, data)).getCode());
	}

	@Test
	public void decryptsWhatTheSoftwareApiEncryptedForTheSlot() throws Exception {
		// Software encryption addressed to alice opens in the SERIAL_NUMBER slot; the CELL_PHONE
		// slot, holding bob, gets 1603.
		byte[] cipher = soft.encrypt(MATRIX, "alice", data);
		assertArrayEquals(data, device.decrypt(Identification.SERIAL_NUMBER, cipher));
		assertEquals("1603", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> device.decrypt(Identification.CELL_PHONE, cipher)).getCode());
	}

	@Test
	public void fileKeyEncryptsAndDecrypts() throws Exception {
		byte[] cipher = device.symEncrypt(SymKeyType.FILE_KEY, data);
		// The 14 UTF-8 bytes of data come back as 16 bytes of cipher text.
		assertEquals(16, cipher.length);
		assertArrayEquals(data, device.symDecrypt(SymKeyType.FILE_KEY, cipher));
	}

	@Test
	public void sha1OfDataAndEmptyDataRefused() throws Exception {
		// The expected value is the well-known SHA-1 digest of "abc"; an empty input is refused.
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Tool.Bytes2Hex(device.sha1("abc".getBytes())));
		assertThrows(CPKCryptographyException.class, () -> device.sha1(new byte[0]));
	}

	@Test
	public void opensAnEnvelopeForItsSessionKey() throws Exception {
		CPKSoftwareApi.CPKEnvelope env = soft.makeEnvelope(MATRIX, "alice", "0123456789abcdef".getBytes());
		assertArrayEquals(env.getSessionkey(), device.openEnvelope(Identification.SERIAL_NUMBER, env.getEnvelope()));
		assertEquals("1603", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> device.openEnvelope(Identification.CELL_PHONE, env.getEnvelope())).getCode());
		// Data that is not an envelope gets 1602, distinct from 1603 for an envelope addressed to
		// another slot.
		assertEquals("1602", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> device.openEnvelope(Identification.SERIAL_NUMBER, data)).getCode());
	}

	@Test
	public void envelopeKeyIsExportedOrKeptAsEnvelopKey() throws Exception {
		byte[] key = new byte[48];
		key[47] = 7;
		byte[] envelope = soft.makeEnvelope(MATRIX, "alice", key).getEnvelope();
		// With true the 48-byte session key is returned; with false null comes back and the key
		// stays on the device as ENVELOP_KEY, so symEncrypt with ENVELOP_KEY must come after that
		// call.
		assertArrayEquals(key, device.openEnvelope(Identification.SERIAL_NUMBER, envelope, true));
		assertNull(device.openEnvelope(Identification.SERIAL_NUMBER, envelope, false));
		byte[] cipher = device.symEncrypt(SymKeyType.ENVELOP_KEY, data);
		// The kept key encrypts byte for byte as the software API's AES_256_CBC does with the same
		// 48 bytes.
		assertArrayEquals(soft.symEncrypt(Algorithm.AES_256_CBC, data, key), cipher);
		assertArrayEquals(data, device.symDecrypt(SymKeyType.ENVELOP_KEY, cipher));
	}

	@Test
	public void makesAnEnvelopeForAnAddressee() throws Exception {
		byte[] envelope = device.makeEnvelope(MATRIX, "alice");
		assertEquals("alice", soft.getEncId(envelope));
		assertEquals(48, device.openEnvelope(Identification.SERIAL_NUMBER, envelope).length);
	}

	@Test
	public void keyCardOpensUntilItExpires() throws Exception {
		// A key card opens with ordinary decrypt in the addressee's slot; made with -1 instead of
		// 30, it is already expired and gets 1604.
		byte[] card = device.genKeyCard("alice@DemoMatrix", 30, data);
		assertArrayEquals(data, device.decrypt(Identification.SERIAL_NUMBER, card));
		byte[] expired = device.genKeyCard("alice@DemoMatrix", -1, data);
		assertEquals("1604", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> device.decrypt(Identification.SERIAL_NUMBER, expired)).getCode());
	}

	@Test
	public void swapsAnEnvelopeToAnotherAddressee() throws Exception {
		byte[] key = "session-key-1234".getBytes();
		// SwapEnvelope turns an envelope for alice into one for bob carrying the same session key,
		// read back in the CELL_PHONE slot; one for carol, who holds no slot here, gets 1603.
		byte[] swapped = device.SwapEnvelope(MATRIX, soft.makeEnvelope(MATRIX, "alice", key).getEnvelope(), "bob");
		assertArrayEquals(key, device.openEnvelope(Identification.CELL_PHONE, swapped));
		byte[] forCarol = soft.makeEnvelope(MATRIX, "carol", key).getEnvelope();
		assertEquals("1603", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> device.SwapEnvelope(MATRIX, forCarol, "bob")).getCode());
	}
}
