/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package jy.sdk.common.utils.encode;

import java.security.MessageDigest;

public class MD5Provider {

    /**
     * 字符串UTF-8的MD5，小写十六进制
     */
    public static String md5string(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff prints a negative byte as two digits, so byte -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null input fails inside the try and surfaces as a RuntimeException wrapping the
            // NullPointerException.
            throw new RuntimeException(e);
        }
    }
}
