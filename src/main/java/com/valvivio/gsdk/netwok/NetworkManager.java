package com.valvivio.gsdk.netwok;

import android.util.Log;

import com.valvivio.gsdk.api.APIInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends the SDK's requests to the game server and reads its answers. An encrypted body or answer
 * value is the text key + iv + Base64 cipher, with a fresh 8-character key and iv each time.
 */
public class NetworkManager {
    private static final int TIMEOUT = 15000;

    private static final NetworkManager ourInstance = new NetworkManager();

    public static NetworkManager getInstance() {
        return ourInstance;
    }

    /**
     * Sent as the session cookie once login or a saved session has set it.
     */
    private String httpSession;

    private NetworkManager() {
    }

    public void setHttpSession(String session) {
        this.httpSession = session;
    }

    /**
     * Opens the request to the current host and sends the body of a POST. Returns null when it
     * cannot be sent; processLWHttpResponse turns that into an error answer.
     */
    public HttpURLConnection createLWHttpRequest(String path, String data, HttpMethod method, boolean encryption) {
        try {
            String host = APIInfo.isDebug() ? APIInfo.getDebugHost() : APIInfo.getHost();
            HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (httpSession != null && !httpSession.isEmpty()) {
                conn.setRequestProperty("Cookie", "session=" + httpSession);
            }
            if (method == HttpMethod.HTTP_METHOD_GET) {
                conn.setRequestMethod("GET");
                return conn;
            }
            String body = data;
            if (encryption) {
                String str = UUID.randomUUID().toString().replace("-", "");
                String key = str.substring(0, 8);
                String iv = str.substring(8, 16);
                JSONObject encReq = new JSONObject(Crypto.encryptObject(data, key, iv));
                encReq.put("code", key + iv + encReq.getString("code"));
                body = encReq.toString();
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return conn;
        } catch (Exception e) {
            Log.e("LWSDK", "请求发送失败: " + path + " " + e);
            return null;
        }
    }

    public LWHttpResponse processLWHttpResponse(HttpURLConnection conn, boolean encryption) {
        return processLWHttpResponse(conn, encryption, false);
    }

    /**
     * Reads {"code", "msg", "data"}. With encryption the data value is decrypted first. An object
     * becomes data, any other value its text in strData. With login set, the answer's session is
     * kept for the requests that follow.
     */
    public LWHttpResponse processLWHttpResponse(HttpURLConnection conn, boolean encryption, boolean login) {
        if (conn == null) {
            return new LWHttpResponse(-1, "网络请求失败");
        }
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new LWHttpResponse(status, "HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            LWHttpResponse response = new LWHttpResponse(json.getInt("code"), json.optString("msg"));
            Object data = json.opt("data");
            if (data != null && data != JSONObject.NULL) {
                if (encryption) {
                    String text = data.toString();
                    data = new JSONTokener(Crypto.decryptObject(text.substring(16), text.substring(0, 8), text.substring(8, 16))).nextValue();
                }
                if (data instanceof JSONObject) {
                    response.data = (JSONObject) data;
                } else {
                    response.strData = data.toString();
                }
            }
            if (login && response.code == 0 && response.data != null) {
                this.httpSession = response.data.optString("session");
            }
            return response;
        } catch (Exception e) {
            Log.e("LWSDK", "应答无法读取: " + e);
            return new LWHttpResponse(-2, "应答无法读取: " + e.getMessage());
        } finally {
            conn.disconnect();
        }
    }
}
