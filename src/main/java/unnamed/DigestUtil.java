/*
 * Computes MD5 over a string's UTF-8 bytes, as raw bytes or as 32 lowercase hex digits through
 * Md5Util.toHexString. A null input or any digest failure gives null rather than an exception.
 */
package unnamed;

import java.security.MessageDigest;

public class DigestUtil {

    private static DigestHolder cache = new DigestHolder();

    public static String md5Hex(String input) {
        String result = null;
        if (input != null) {
            byte[] hash = md5Bytes(input);
            if (hash != null) result = Md5Util.toHexString(hash);
        }
        return result;
    }

    public static byte[] md5Bytes(String input) {
        byte[] result = null;
        if (input != null) {
            try {
                MessageDigest algorithm = MessageDigest.getInstance("MD5");
                algorithm.update(input.getBytes("utf-8"));
                result = algorithm.digest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
