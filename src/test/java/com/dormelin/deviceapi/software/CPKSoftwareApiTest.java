/*
 * Tests the software API alone or against signatures and envelopes from the USB key: signature and
 * envelope readers, symmetric ciphers for each Algorithm, digests against the JDK, Base64 against
 * java.util.Base64, and session-key envelopes. Malformed input is expected to fail with a specific
 * code, 1502 for a non-signature and 1602 for a non-envelope.
 */
package com.dormelin.deviceapi.software;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

import com.dormelin.deviceapi.exception.CPKCryptographyException;
import com.dormelin.deviceapi.exception.CPKDigitalSignaturesException;
import com.dormelin.deviceapi.exception.CPKEncryptionAndDecryptionException;
import com.dormelin.deviceapi.hardware.CPKUsbKey;
import com.dormelin.deviceapi.hardware.Identification;

public class CPKSoftwareApiTest {

	private static final String MATRIX = "DemoMatrix";
	private final CPKSoftwareApi soft = CPKSoftwareApi.getInstance();
	private final byte[] data = "order 42".getBytes();

	/**
	 * Signs with the USB key's SERIAL_NUMBER slot, so the signer read back is alice.
	 */
	private byte[] signedByAlice() throws Exception {
		return CPKUsbKey.getInstance().sign(Identification.SERIAL_NUMBER, data);
	}

	@Test
	public void readsTheLibraryVersion() {
		assertTrue(soft.getJNIVersion().startsWith("CPK native stand-in"));
	}

	@Test
	public void verifiesAndReadsASignature() throws Exception {
		byte[] signed = signedByAlice();
		soft.verify(MATRIX, data, signed);
		assertEquals("alice", soft.getSignerId(signed));
		// The sign time is text of the form year-month-day hour:minute:second, with two-digit
		// fields after a four-digit year.
		assertTrue(soft.getSignTime(signed).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(MATRIX, soft.getSignMatrixId(signed));
		// Altered data and a wrong matrix both give 1501, while data that is no signature at all
		// gives 1502.
		assertEquals("1501", assertThrows(CPKDigitalSignaturesException.class,
				() -> soft.verify(MATRIX, "order 43".getBytes(), signed)).getCode());
		assertEquals("1501", assertThrows(CPKDigitalSignaturesException.class,
				() -> soft.verify("OtherMatrix", data, signed)).getCode());
		assertEquals("1502", assertThrows(CPKDigitalSignaturesException.class,
				() -> soft.getSignerId(data)).getCode());
	}

	@Test
	public void verifiesAndReadsADetachedSignature() throws Exception {
		byte[] tag = signedByAlice();
		// The same signed bytes work as a detached tag, with the matrix passed as bytes rather
		// than a String.
		soft.verifyTag(MATRIX.getBytes(), data, tag);
		assertEquals("alice", soft.getSignerIdFromTag(tag));
		assertEquals(soft.getSignTime(tag), soft.getSignTimeFromTag(tag));
		assertEquals("1502", assertThrows(CPKDigitalSignaturesException.class,
				() -> soft.verifyTag(MATRIX.getBytes(), data, data)).getCode());
	}

	@Test
	public void encryptsForAnAddresseeAndReadsTheEnvelope() throws Exception {
		byte[] envelope = soft.encrypt(MATRIX, "carol", data);
		assertEquals("carol", soft.getEncId(envelope));
		assertEquals(MATRIX, soft.getEncMatrixId(envelope));
		assertEquals("1602", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> soft.getEncId(data)).getCode());
	}

	@Test
	public void everyAlgorithmEncryptsAndDecrypts() throws Exception {
		byte[] key = new byte[48];
		for (int i = 0; i < key.length; i++) {
			// The byte cast wraps i * 7 modulo 256, so index 37 holds 259 - 256 = 3; the same
			// 48-byte key is used for every algorithm.
			key[i] = (byte) (i * 7);
		}
		for (Algorithm alg : Algorithm.values()) {
			byte[] cipher = soft.symEncrypt(alg, data, key);
			assertFalse(alg.name(), Arrays.equals(data, cipher));
			assertArrayEquals(alg.name(), data, soft.symDecrypt(alg, cipher, key));
		}
		// A 20-byte key is refused for AES_128_CBC with 1302, and plaintext fed to decryption
		// fails with 1601.
		assertEquals("1302", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> soft.symEncrypt(Algorithm.AES_128_CBC, data, new byte[20])).getCode());
		assertEquals("1601", assertThrows(CPKEncryptionAndDecryptionException.class,
				() -> soft.symDecrypt(Algorithm.AES_128_CBC, data, key)).getCode());
	}

	@Test
	public void everyHashAlgorithmDigests() throws Exception {
		for (HashAlgorithm alg : HashAlgorithm.values()) {
			// Inserting the hyphen maps SHA256 to the JDK name SHA-256 and leaves MD5 unchanged.
			MessageDigest md = MessageDigest.getInstance(alg.getAlgorithm().replace("SHA", "SHA-"));
			assertArrayEquals(alg.name(), md.digest(data), soft.hash(alg, data));
		}
	}

	@Test
	public void base64EncodesAndDecodes() throws Exception {
		byte[] bytes = new byte[100];
		bytes[1] = -1;
		String text = soft.base64Encode(bytes);
		assertEquals(Base64.getEncoder().encodeToString(bytes), text);
		assertArrayEquals(bytes, soft.base64Decode(text));
		assertArrayEquals("order".getBytes(), soft.base64Decode("b3JkZXI="));
		// Decoding refuses a character outside the alphabet and input missing its padding, both
		// with 1303.
		assertEquals("1303", assertThrows(CPKCryptographyException.class, () -> soft.base64Decode("b3Jk$XI=")).getCode());
		assertEquals("1303", assertThrows(CPKCryptographyException.class, () -> soft.base64Decode("b3JkZXI")).getCode());
	}

	@Test
	public void makesEnvelopesWithAGivenOrRandomSessionKey() throws Exception {
		// Without a given key, makeEnvelope draws a 48-byte session key that the alice slot opens
		// back to the same bytes.
		CPKSoftwareApi.CPKEnvelope random = soft.makeEnvelope(MATRIX, "alice");
		assertEquals(48, random.getSessionkey().length);
		assertArrayEquals(random.getSessionkey(),
				CPKUsbKey.getInstance().openEnvelope(Identification.SERIAL_NUMBER, random.getEnvelope()));
		assertEquals("alice", soft.getEncId(soft.makeEnvelope(MATRIX, "alice", new byte[8]).getEnvelope()));
		// Keys of 8 and 48 bytes are accepted, while 7 and 65 bytes are refused.
		assertThrows(CPKEncryptionAndDecryptionException.class, () -> soft.makeEnvelope(MATRIX, "alice", new byte[7]));
		assertThrows(CPKEncryptionAndDecryptionException.class, () -> soft.makeEnvelope(MATRIX, "alice", new byte[65]));
	}
}
