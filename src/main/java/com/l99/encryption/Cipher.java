package com.l99.encryption;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the Basic auth strings: AES/ECB/PKCS5Padding with the MD5 digest of the key string as
 * the 128-bit key, written as Base64 on one line (no ':' and no line break, so it fits in
 * "user:password"). The stand-in server decodes with the same class.
 */
public class Cipher {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private final SecretKeySpec mKey;

	public Cipher(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			mKey = new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encryptToBase64(String text) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, mKey);
			byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decryptFromBase64(String base64) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, mKey);
			byte[] data = cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
