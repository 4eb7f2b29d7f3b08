/*
 * Hashes a string with MD5 and renders bytes as lowercase hex, two digits per byte, high nibble
 * first.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	/**
	 * 生成Md5
	 */
	public static String md5(String str){
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, unlike DigestUtil's UTF-8.
			md.update(str.getBytes());
			result = toHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String toHexString(byte[] bytes){
		String hex = new String();
		for (int i=0;i<bytes.length;i++) {
			// >>> binds before &, so a byte of -1 sign-extends, shifts and masks to 15, giving
			// "f".
			hex += Integer.toHexString(0x0f & bytes[i] >>> 4);
			hex += Integer.toHexString(0x0f & bytes[i]);
		}
		return hex;
	}

}
