/*
 * Performs a blocking form-encoded POST and returns the response body as UTF-8 text. Every failure
 * is folded into a string that starts with httpCode:, so callers check that prefix instead of
 * catching exceptions. Because the call blocks for up to the configured timeouts, it belongs on a
 * background thread; Android rejects network access on the main thread.
 */
package jy.sdk.common.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jy.sdk.gamesdk.entity.InitInfo;

public class HttpRequest {

    /**
     * 表单方式POST请求，返回响应内容；失败返回 "httpCode:" 开头的字符串，不返回null
     */
    public static String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Null params send an empty body. Each key and value is UTF-8 form-encoded, pairs are
            // joined by &, and a null value becomes empty. For example, {a=1, b=null} becomes
            // a=1&b=, in the map's iteration order.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    String v = e.getValue() == null ? "" : e.getValue();
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            // InitInfo.HTTP_TIMEOUT_SEC is converted from seconds to milliseconds, and the same
            // limit applies to connecting and to each read.
            conn.setConnectTimeout(InitInfo.HTTP_TIMEOUT_SEC * 1000);
            conn.setReadTimeout(InitInfo.HTTP_TIMEOUT_SEC * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200, even another 2xx, returns text such as httpCode:404
            // without reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                return "httpCode:" + code;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // An exception becomes httpCode: followed by its toString, so the text after the
            // prefix is not always a number.
            return "httpCode:" + e;
        } finally {
            // Runs on every path once a connection object exists.
            if (conn != null) conn.disconnect();
        }
    }
}
