/*
 * Drives the raw JNI object with file paths passed as bytes and slot indexes, checking results
 * with the software API.
 */
package com.dormelin.deviceapi.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dormelin.deviceapi.hardware.CPKUsbKey;
import com.dormelin.deviceapi.software.CPKSoftwareApi;

public class CPKDevJniTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final CPKSoftwareApi soft = CPKSoftwareApi.getInstance();

	@Test
	public void signsAndDecryptsFilesThroughTheJniLayer() throws Exception {
		CPKUsbKey.getInstance();
		CPKDevJni jni = new CPKDevJni();
		byte[] data = "contract text".getBytes();
		File signed = tmp.newFile();
		Files.write(signed.toPath(), data);
		soft.verify("DemoMatrix", data, jni.SignFile(0, signed.getPath().getBytes()));
		// SignFile returns either the signature or, on failure, the error code as text bytes, here
		// 4001 for a missing file.
		assertEquals("4001", new String(jni.SignFile(0, "/no/such/file".getBytes())));

		File src = tmp.newFile(), dst = new File(tmp.getRoot(), "plain");
		Files.write(src.toPath(), soft.encrypt("DemoMatrix", "alice", data));
		assertEquals(0, jni.DecryptFile(0, src.getPath().getBytes(), dst.getPath().getBytes()));
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
		// DecryptFile returns a plain int: 0 on success with slot index 0, which holds alice, and
		// 1603 from index 2, which is not the addressee.
		assertEquals(1603, jni.DecryptFile(2, src.getPath().getBytes(), dst.getPath().getBytes()));
	}
}
