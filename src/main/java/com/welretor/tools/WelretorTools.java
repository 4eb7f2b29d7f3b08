/*
 * Encrypts and decrypts strings through one shared cipher factory, so both directions derive the
 * key and IV the same way from the key string.
 */
package com.welretor.tools;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric text encryption: AES-128/CBC keyed by the SHA-256 digest of the key string, Base64
 * text out. The same text and key always give the same cipher text, so stored values can be
 * looked up by their encrypted form.
 */
public class WelretorTools {

	public static String encrypt(String plain, String key) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
		// The UTF-8 bytes are PKCS5-padded to whole 16-byte blocks; for example 5 bytes give one
		// block, which is 24 Base64 characters, and NO_WRAP keeps them on one line.
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String cipherText, String key) throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
		// A wrong key or altered text usually fails the padding check and throws.
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The 32-byte SHA-256 digest is split in two: bytes 0-15 form the AES-128 key and bytes
		// 16-31 the IV.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
		return cipher;
	}
}
