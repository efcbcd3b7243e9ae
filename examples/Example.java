/*
 * Runs one round trip between the USB key and the software API: the key signs a text that the
 * software side verifies against the slot's matrix, then the software side encrypts the text for
 * the slot's key ID and the key decrypts it.
 */
import java.nio.charset.StandardCharsets;

import com.dormelin.deviceapi.hardware.CPKDevice;
import com.dormelin.deviceapi.hardware.CPKUsbKey;
import com.dormelin.deviceapi.hardware.Identification;
import com.dormelin.deviceapi.hardware.UserType;
import com.dormelin.deviceapi.software.CPKSoftwareApi;

/**
 * 示例：打开设备，验证用户口令，签名并用软件接口验证，为设备的身份加密并在设备上解密。
 */
public class Example {
	public static void main(String[] args) throws Exception {
		CPKDevice device = CPKUsbKey.getInstance();
		CPKSoftwareApi soft = CPKSoftwareApi.getInstance();
		System.out.println("device " + device.getSn() + ", " + device.getJNIVersion());

		device.verifyPin(UserType.NORMAL_USER, "12345678");
		System.out.println("user PIN verified");

		// With false the key ID comes back without its @matrix suffix, which is the form encrypt
		// takes as its addressee beside the separate matrix ID.
		String keyId = device.getKeyId(Identification.SERIAL_NUMBER, false);
		String matrix = device.getMatrixId(Identification.SERIAL_NUMBER);
		byte[] text = "Hello, CPK".getBytes(StandardCharsets.UTF_8);
		byte[] signed = device.sign(Identification.SERIAL_NUMBER, text);
		soft.verify(matrix, text, signed);
		System.out.println("signature by " + soft.getSignerId(signed) + "@" + soft.getSignMatrixId(signed)
				+ " at " + soft.getSignTime(signed) + " verified");

		byte[] envelope = soft.encrypt(matrix, keyId, text);
		byte[] plain = device.decrypt(Identification.SERIAL_NUMBER, envelope);
		System.out.println("sealed for " + soft.getEncId(envelope) + ", decrypted on the device: "
				+ new String(plain, StandardCharsets.UTF_8));
		device.close();
	}
}
