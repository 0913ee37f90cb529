package com.raldatix.model;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES ("DESede") decryption of the mission QR codes: a code's text is Base64 of the
 * encrypted JSON. The 24-byte key below is the one the codes are made with.
 */
public class DESedeCrypto {

	private static final String Algorithm = "DESede";

	private static final byte[] keyBytes = "MissionQRCodeKey24Bytes!".getBytes();

	public static byte[] decryptMode(byte[] src) throws Exception {
		SecretKey deskey = new SecretKeySpec(keyBytes, Algorithm);
		Cipher c1 = Cipher.getInstance(Algorithm);
		c1.init(Cipher.DECRYPT_MODE, deskey);
		return c1.doFinal(src);
	}

}
