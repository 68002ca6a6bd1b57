/*
 * Performs one blocking GET and returns the body parsed as a JSON object. It returns null on a
 * non-200 status, a connection or read failure, or a body that is not a JSON object. Failures are
 * logged, never thrown. Each call opens and disconnects its own connection, and the blocking I/O
 * must not run on the Android main thread.
 */
package cn.m4399.recharge.utils.common.network;

import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 同步的 HTTP GET，供查询队列的计时线程使用。
 */
public class HttpStack {
    private static final String TAG = "HttpStack";

    public static HttpStack newHttpStack() {
        return new HttpStack();
    }

    /**
     * @return 反馈的 JSON，请求失败或反馈不是 JSON 时为 null
     */
    public JSONObject performRequest(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit applies separately, so a slow server can hold the call for about 15
            // seconds to connect plus 15 seconds per stalled read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares. A JSON array or plain text
            // throws here and lands in the catch as null.
            return new JSONObject(bos.toString("UTF-8"));
        } catch (Exception e) {
            FtnnLog.w(TAG, "performRequest failed: " + url + ", " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return on a bad status.
                conn.disconnect();
            }
        }
    }
}
