package belletec.frame.encrypt;

import unnamed.Md5Util;

/**
 * MD5 digest of a text as lower-case hex.
 */
public class MD5 {

	public static String encrypt(String str) {
		return Md5Util.md5(str);
	}
}
