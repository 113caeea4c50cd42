/*
 * Plain synchronous HTTP calls; the caller chooses the thread.
 */
package com.wa.sdk.common.http;

import com.wa.sdk.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpRequest {
    /**
     * Used for both connecting and reading; running over either limit throws an IOException.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private HttpRequest() {
    }

    /**
     * Posts the params form-encoded and returns the status code with the body as text; an error
     * status gives its error body.
     */
    public static HttpResult httpPostRequest(String tag, String url, Map<String, String> params) throws IOException {
        // Pairs are joined in the map's iteration order with a null value sent as empty; for
        // example {"a":"x y","b":null} gives a=x+y&b=.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // The whole form, signature included, goes to the debug log.
        LogUtil.d(tag, "POST " + url + " " + form);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body stream is closed before the response is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Sends the request and blocks until the status line arrives.
            int code = connection.getResponseCode();
            // For a status of 400 or above, the body comes from the error stream, which may be
            // null and then reads as "".
            String body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            LogUtil.d(tag, "response " + code + " " + body);
            return new HttpResult(code, body);
        } finally {
            // The connection is let go whether the call returned or threw.
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end and closes it; null gives "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoding only after every byte is in keeps a multi-byte character that spans two
            // buffer reads whole.
            return bytes.toString("UTF-8");
        }
    }
}
