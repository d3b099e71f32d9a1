/*
 * Stateless singleton wrapping UTF-8 form-style URL encoding.
 */
package jy.sdk.common.utils.encode;

import java.net.URLEncoder;

public class UrlEncoder {
    private static final UrlEncoder instance = new UrlEncoder();

    private UrlEncoder() {
    }

    public static UrlEncoder getInstance() {
        return instance;
    }

    /**
     * UTF-8 URL编码，null返回空串
     */
    public String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Form encoding turns a space into + rather than %20, so "a b" becomes a+b.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
