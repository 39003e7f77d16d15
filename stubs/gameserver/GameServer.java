// Stand-in for the game's backend server, which cannot be had here. It answers every path that
// BasicAPI calls, on loopback at a free port, keeping its users, counters and archives in memory.
// Its ad conf, latest version code and keystore SHA-1 come from stubs/gameserver/server.json.
// Every answer is {"code", "msg", "data"}; an encrypted request ({"code": key + iv + DES cipher})
// gets its data back encrypted the same way, with a fresh key and iv. It keeps every request it
// was sent, decrypted, for tests to read.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    public static final String SETTINGS_FILE = "stubs/gameserver/server.json";

    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_UNKNOWN_TOKEN = 401;
    public static final int CODE_SIGN_MISMATCH = 403;
    public static final int CODE_NO_SUCH_PATH = 404;
    public static final int CODE_ARCHIVE_OUTDATED = 1001;

    private static final int SESSION_TTL = 7200;

    private final HttpServer server;
    private final JSONObject settings;
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();

    // Touched only on the server's one dispatch thread.
    private final Map<String, String> uidByOpenid = new HashMap<>();
    private final Map<String, String> uidByToken = new HashMap<>();
    private final Map<String, String> sessionByToken = new HashMap<>();
    private final Map<String, Integer> dailyCounts = new HashMap<>();
    private final Map<String, Integer> archiveVersions = new HashMap<>();

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private GameServer() throws Exception {
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start() throws Exception {
        return new GameServer();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests sent to this path so far, decrypted; a GET is an empty object.
     */
    public List<JSONObject> received(String path) {
        return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws JSONException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject request = new JSONObject();
            boolean encrypted = false;
            if ("POST".equals(exchange.getRequestMethod())) {
                request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (request.length() == 1 && request.opt("code") instanceof String) {
                    encrypted = true;
                    request = new JSONObject(decrypt(request.getString("code")));
                }
            }
            received(path).add(request);
            Object data = data(path, request, exchange);
            String text = data instanceof String ? JSONObject.quote((String) data) : data.toString();
            return new JSONObject().put("code", 0).put("msg", "ok").put("data", encrypted ? encrypt(text) : data);
        } catch (Refusal refusal) {
            return new JSONObject().put("code", refusal.code).put("msg", refusal.getMessage());
        } catch (Exception e) {
            return new JSONObject().put("code", CODE_BAD_REQUEST).put("msg", "bad request: " + e);
        }
    }

    private Object data(String path, JSONObject request, HttpExchange exchange) throws Exception {
        switch (path) {
            case "/api/auth/client/login_v2":
                return login(request.getString("openid"));
            case "/api/auth/check_session/v2":
                return checkSession(request.optString("token"), exchange.getRequestHeaders().getFirst("Cookie"));
            case "/api/ip":
                return exchange.getRemoteAddress().getAddress().getHostAddress();
            case "/api/ip_region":
                return new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress()).put("region", "local");
            case "/api/timestamp":
                return System.currentTimeMillis() / 1000;
            default:
                break;
        }
        String uid = uidByToken.get(request.optString("token"));
        if (uid == null) {
            throw new Refusal(CODE_UNKNOWN_TOKEN, "unknown token");
        }
        switch (path) {
            case "/api/stat/event":
            case "/api/effect/report_result":
                return new JSONObject();
            case "/api/update/check_apk_update":
                int latest = settings.getInt("latest_version_code");
                return new JSONObject().put("need_update", latest > request.getInt("version_code")).put("version_code", latest);
            case "/api/client/verify":
                if (!settings.getString("keystore_sha1").equals(request.optString("keystore_sha1"))) {
                    throw new Refusal(CODE_SIGN_MISMATCH, "keystore sha1 does not match");
                }
                return new JSONObject();
            case "/api/lottery/get_daily_count":
                return dailyCounts.getOrDefault(dailyKey(uid, request), 0);
            case "/api/lottery/incr_daily_count":
                return dailyCounts.merge(dailyKey(uid, request), 1, Integer::sum);
            case "/api/effect/report_apply_result":
                return new JSONObject().put("server_eid", UUID.randomUUID().toString().replace("-", ""));
            case "/api/user/asset/update":
                return updateArchive(uid, request);
            default:
                throw new Refusal(CODE_NO_SUCH_PATH, "no such path: " + path);
        }
    }

    private JSONObject login(String openid) throws Exception {
        boolean register = !uidByOpenid.containsKey(openid);
        String uid = uidByOpenid.computeIfAbsent(openid, o -> "u" + (uidByOpenid.size() + 1));
        String token = UUID.randomUUID().toString().replace("-", "");
        String session = UUID.randomUUID().toString().replace("-", "");
        uidByToken.put(token, uid);
        sessionByToken.put(token, session);
        return new JSONObject().put("token", token).put("session", session).put("hashed_uid", hash(uid))
                .put("register", register).put("conf", settings.getJSONObject("conf"));
    }

    private JSONObject checkSession(String token, String cookie) throws Exception {
        String session = sessionByToken.get(token);
        if (session == null || !("session=" + session).equals(cookie)) {
            throw new Refusal(CODE_UNKNOWN_TOKEN, "session expired");
        }
        return new JSONObject().put("ttl", SESSION_TTL).put("hashed_uid", hash(uidByToken.get(token)))
                .put("conf", settings.getJSONObject("conf"));
    }

    private static String dailyKey(String uid, JSONObject request) {
        return uid + "|" + request.optString("counter_key") + "|" + LocalDate.now();
    }

    /**
     * Strict (use_client_version): the client's version, refused when older than the stored one.
     * Otherwise the server's next version.
     */
    private JSONObject updateArchive(String uid, JSONObject request) throws Exception {
        int stored = archiveVersions.getOrDefault(uid, 0);
        int version = stored + 1;
        if (request.getBoolean("use_client_version")) {
            version = request.getInt("version");
            if (version < stored) {
                throw new Refusal(CODE_ARCHIVE_OUTDATED, "archive version " + version + " is older than " + stored);
            }
        }
        archiveVersions.put(uid, version);
        return new JSONObject().put("version", version);
    }

    private static String hash(String uid) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(uid.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 16);
    }

    private static String encrypt(String text) throws Exception {
        String str = UUID.randomUUID().toString().replace("-", "");
        String key = str.substring(0, 8);
        String iv = str.substring(8, 16);
        byte[] cipher = des(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return key + iv + Base64.getEncoder().encodeToString(cipher);
    }

    private static String decrypt(String code) throws Exception {
        byte[] text = des(Cipher.DECRYPT_MODE, code.substring(0, 8), code.substring(8, 16))
                .doFinal(Base64.getDecoder().decode(code.substring(16)));
        return new String(text, StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
