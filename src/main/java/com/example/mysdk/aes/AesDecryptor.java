/*
 * Decrypts Base64 AES ciphertext into a UTF-8 string. decrypt pads the key, then calls
 * getTransformation and reads back the useIv flag that call set, so getTransformation must run
 * before the IV check. Both values sit in static fields that every caller shares. Any failure in
 * key setup, Base64 decoding or decryption is caught, and the method returns null.
 */
package com.example.mysdk.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

	private static String algorithm = "AES";// 加密算法						
	private static String transformation = "";// 加密算法的框架
	private static String padding = "PKCS5Padding";// 填充方式
	private static String iv = "1234567890123456";
	private static boolean useIv = false;
	private static int mode = 0;
	private static int blockSize = 16;
	private static String padChar = "0";
	
	/**
	 * Modes outside 0 to 3 leave transformation and useIv as the previous call left them, so an
	 * unknown mode on the first call yields an empty string, which Cipher.getInstance rejects.
	 */
	public static String getTransformation(int mode){
		
		switch (mode) {
		
		case 0:// ECB
			useIv = false;
			transformation = algorithm + "/" + AESType.ECB.key() + "/" + padding;
			break;
		case 1:// CBC
			useIv = true;
			transformation = algorithm + "/" + AESType.CBC.key() + "/" + padding;
			break;	
		case 2:// CFB
			useIv = true;
			transformation = algorithm + "/" + AESType.CFB.key() + "/" + padding;
			break;
		case 3:// OFB
			useIv = true;
			transformation = algorithm + "/" + AESType.OFB.key() + "/" + padding;
			break;	
		default:
			break;
		}
		
		return transformation;
	}

	/**
	 * AES解密 
	 * @param cipherText Base64编码的密文 
	 * @param key 秘钥，该密钥应该与加密时候传进去的密钥一样，不足16位时在末尾补"0"
	 * @param mode 0：ECB，1：CBC， 2：CFB， 3：OFB
	 * @return 解密后的明文，解密失败时返回null
	 * @throws Exception 
	 */
	public static String decrypt(String cipherText, String key, int mode) throws Exception {
		
		// Short keys get "0" appended up to blockSize, so "abc" becomes "abc" followed by thirteen
		// zeros; longer keys pass through unchanged, and an invalid AES key length makes init
		// throw, so decrypt returns null.
		key = padRight(key, blockSize, padChar);
		
		String result = null;

		byte[] raw;
		try {
			raw = key.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
			Cipher cipher = Cipher.getInstance(getTransformation(mode));
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			if(!useIv){// ECB
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			}else{// CBC, CFB, OFB
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			}
			byte[] original = cipher.doFinal(Base64Decoder.decodeBase64(cipherText.getBytes()));
			result = new String(original, "utf-8");

		} catch (Exception e) {
		}
		return result;
	}
	
	public static String padRight(String src, int size, String pad) {
	    int len = src.length();
		if (len < size) {
			while (len < size) {
				StringBuffer sb = new StringBuffer();
				sb.append(src).append(pad);
				src = sb.toString();
				len = src.length();
			}
			return src;
		} else {
			return src;
		}
	}

}
