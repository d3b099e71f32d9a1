/*
 * Encrypts and decrypts password strings with one fixed AES key, with text as UTF-8 and ciphertext
 * as Base64.
 */
package jy.sdk.gamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加解密：AES/ECB/PKCS5Padding + Base64
 */
public class EncTool {
    /**
     * Sixteen ASCII characters give 16 bytes, so AES runs with a 128-bit key.
     */
    private static final byte[] KEY = "jy_sdk_enc_key16".getBytes(StandardCharsets.UTF_8);

    /**
     * A new Cipher on each call means callers never share one stateful instance.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"));
        return c;
    }

    public static String encryptPassword(String pw) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(pw.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            // Checked crypto errors become unchecked here, unlike decryptPassword, which declares
            // them.
            throw new RuntimeException(e);
        }
    }

    public static String decryptPassword(String enc) throws Exception {
        // trim() removes surrounding whitespace or a trailing newline, which the basic Base64
        // decoder rejects.
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(enc.trim()));
        return new String(out, StandardCharsets.UTF_8);
    }
}
