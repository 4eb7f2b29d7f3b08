/*
 * key() returns name(), so renaming a constant changes the mode string.
 */
package com.example.mysdk.aes;

/**
 * AES block modes AesDecryptor can use; key() is the mode's name in a Cipher transformation.
 */
public enum AESType {
	ECB, CBC, CFB, OFB;

	public String key() {
		return name();
	}
}
