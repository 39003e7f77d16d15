/*
 * Wraps each backend call of the SDK as a static method that builds a JSON body, sends it through
 * the NetworkManager singleton on a Dispatcher background task, and hands the outcome to an
 * IAPICallListener on the game activity's UI thread. A response code of 0 means success, and any
 * other code is passed to onFail with the server message. Most bodies carry a "t" Unix-seconds
 * stamp and the token read from APIInfo; innerLogin is the only method here that stores a token
 * and session in APIInfo. The statistics helpers build one StatEventParam and funnel it through
 * reportEvent.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.netwok.Crypto;
import com.valvivio.gsdk.netwok.HttpMethod;
import com.valvivio.gsdk.netwok.LWHttpResponse;
import com.valvivio.gsdk.netwok.NetworkManager;
import com.valvivio.gsdk.utils.Dispatcher;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicAPI {
    /**
     * Endpoint paths passed as the url argument to createLWHttpRequest; each one is used by
     * exactly one method in this class.
     */
    private static String userLoginUrl = "/api/auth/client/login_v2";
    private static String checkSessionUrl = "/api/auth/check_session/v2";
    private static String reportEventUrl = "/api/stat/event";
    private static String checkApkUpdateUrl = "/api/update/check_apk_update";
    private static String verifyApkSignUrl = "/api/client/verify";
    private static String getClientIpUrl = "/api/ip";
    private static String getIpAndRegionUrl = "/api/ip_region";
    private static String getServeTimeUrl = "/api/timestamp";
    private static String getDailyCountUrl = "/api/lottery/get_daily_count";
    private static String incrDailyCountUrl = "/api/lottery/incr_daily_count";
    private static String reportFinishAdVideoUrl = "/api/effect/report_result";
    private static String reportApplyResultUrl = "/api/effect/report_apply_result";
    private static String updateArchiveInfoUrl = "/api/user/asset/update";

    /**
     * Chooses between a full login and a session check on a background task, then reports on the
     * UI thread. Both innerLogin and checkSession return an APIResponse instead of throwing, so
     * the UI callback always receives a result object.
     */
    public static void login(final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            String session = APIInfo.getSession();
            String token = APIInfo.getToken();
            APIResponse response;
            // Both values must be non-null and non-empty to skip the full login; a stored session
            // with a null token still goes through innerLogin.
            if (session == null || session.isEmpty() || token == null || token.isEmpty()) {
                response = BasicAPI.innerLogin();
            } else {
                // The stored session is set on NetworkManager before checkSession sends its
                // request.
                NetworkManager.getInstance().setHttpSession(session);
                response = BasicAPI.checkSession(token);
            }
            final Activity gameActivity = LWSDK.getGameActivity();
            final APIResponse result = response;
            // LWSDK.getGameActivity() is dereferenced here without a check, so a game activity
            // must be registered before login is called.
            gameActivity.runOnUiThread(() -> {
                // When code is 0, data is non-null, because innerLogin and checkSession only
                // return code 0 together with the response data.
                if (result.code == 0) {
                    // optString falls back to the literal "uid" when the server omits
                    // "hashed_uid", so setUid always receives a non-null string.
                    String uid = result.data.optString("hashed_uid", "uid");
                    gameActivity.getSharedPreferences("data_cache", 0);
                    LWSDK.setUid(uid);
                    listener.onSuccess(result);
                } else {
                    listener.onFail(result.code, result.message);
                }
            });
        });
    }

    /**
     * Generic call: the caller's JSON text is merged into a body that already holds "t" and
     * "token". Unlike most methods here, it forwards strData to the listener as well as data.
     */
    public static void request(String url, String data, HttpMethod method, boolean encryption, final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                // Milliseconds are divided down to whole seconds before the int cast; for example,
                // 5999 ms becomes 5.
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                // data must be valid JSON object text. Malformed text throws JSONException, which
                // lands in the catch below and gives code 99.
                JSONObject paramJson = new JSONObject(data);
                Iterator<String> keys = paramJson.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    // put replaces existing keys, so a caller key named "t" or "token" overrides
                    // the default value set above. For example, data {"level":3} yields {"t":…,
                    // "token":…, "level":3}.
                    json.put(key, paramJson.get(key));
                }
                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(url, json.toString(),
                                                            method, encryption);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, encryption);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        listener.onSuccess(new APIResponse(response.code, response.message, response.data,
                                                                response.strData));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                // Any failure while building or sending the request becomes code 99. It is posted
                // to the UI thread like a normal failure.
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    /**
     * Always sends an encrypted POST. ext is nested whole under "ext", next to the version number
     * and the use_client_version flag.
     */
    public static void updateArchiveInfo(JSONObject ext, int version, boolean useClientVersion, final IAPICallListener listener){
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                json.put("ext", ext);
                json.put("version", version);
                json.put("use_client_version", useClientVersion);
                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(updateArchiveInfoUrl, json.toString(),
                        HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        listener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    /**
     * The default event id "USER_ACTION" is used by every helper below; only the login timing
     * reports pass a different id.
     */
    public static void reportEvent(StatEventParam[] eventParams, final IAPICallListener listener) {
        reportEvent(eventParams, "USER_ACTION", listener);
    }

    /**
     * Batches all given parameters into one request: each entry becomes an object in the "data"
     * array. An empty array sends an empty list. A null array throws on the loop inside the try,
     * which reports code 99.
     */
    public static void reportEvent(StatEventParam[] eventParams, String eventId, final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                json.put("event_id", eventId);
                JSONArray jsonArray = new JSONArray();
                for (StatEventParam param : eventParams) {
                    JSONObject p = new JSONObject();
                    p.put("timestamp", param.timestamp);
                    p.put("action", param.action);
                    // With the platform org.json, putting a null ext removes the key, so an event
                    // without ext is sent with only timestamp and action.
                    p.put("ext", param.ext);
                    jsonArray.put(p);
                }
                json.put("data", jsonArray);
                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(reportEventUrl, json.toString(),
                                                                    HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        listener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    /**
     * Wraps a single event in a one-element array so every path shares the batch request.
     */
    public static void reportEvent(StatEventParam eventParam, final IAPICallListener listener){
        reportEvent(new StatEventParam[]{eventParam}, listener);
    }

    public static void reportEvent(StatEventParam eventParam, String eventId, final IAPICallListener listener){
        reportEvent(new StatEventParam[]{eventParam}, eventId, listener);
    }

    /**
     * Builds the event synchronously on the caller's thread and only sends it asynchronously. A
     * JSONException here calls onFail directly on the calling thread, not through runOnUiThread.
     */
    public static void reportUserGuide(int guideId, final IAPICallListener listener){
        try {
            StatEventParam statEvent = new StatEventParam();
            // Event timestamps are whole seconds, like the "t" field of the request.
            statEvent.timestamp = System.currentTimeMillis() / 1000;
            statEvent.action = "new_user_guide";
            JSONObject ext = new JSONObject();
            ext.put("guide_id", guideId);
            statEvent.ext = ext;
            reportEvent(statEvent, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(99, "未知错误");
        }
    }

    /**
     * Same shape as reportUserGuide; only the action name "skip_guide" differs.
     */
    public static void reportSkipGuide(int guideId, final IAPICallListener listener){
        try {
            StatEventParam statEvent = new StatEventParam();
            statEvent.timestamp = System.currentTimeMillis() / 1000;
            statEvent.action = "skip_guide";
            JSONObject ext = new JSONObject();
            ext.put("guide_id", guideId);
            statEvent.ext = ext;
            reportEvent(statEvent, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(99, "未知错误");
        }
    }

    /**
     * Records entry into a stage number under the "enter_stage" action; as with the other helpers,
     * failures while building are reported synchronously.
     */
    public static void reportEnterStage(int stage, final IAPICallListener listener){
        try {
            StatEventParam statEvent = new StatEventParam();
            statEvent.timestamp = System.currentTimeMillis() / 1000;
            statEvent.action = "enter_stage";
            JSONObject ext = new JSONObject();
            ext.put("stage", stage);
            statEvent.ext = ext;
            reportEvent(statEvent, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(99, "未知错误");
        }
    }

    /**
     * Sends the stage outcome in ext. costTime is stored under the shorter key "cost_t", and
     * continue and operation counts go in as given.
     */
    public static void reportEndStage(int stage, int status, int continueTimes, int opTimes, int costTime, final IAPICallListener listener){
        try {
            StatEventParam statEvent = new StatEventParam();
            statEvent.timestamp = System.currentTimeMillis() / 1000;
            statEvent.action = "end_stage";
            JSONObject ext = new JSONObject();
            ext.put("stage", stage);
            ext.put("status", status);
            ext.put("continue_times", continueTimes);
            ext.put("op_times", opTimes);
            ext.put("cost_t", costTime);
            statEvent.ext = ext;
            reportEvent(statEvent, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(99, "未知错误");
        }
    }

    /**
     * Sends the installed version code and the channel from LWSDK so the server can decide about
     * an update; the update decision is returned in data.
     */
    public static void checkAndroidUpdate(final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("version_code", DeviceInfo.getVersionCode());
                json.put("chn", LWSDK.getChn());
                json.put("token", APIInfo.getToken());
                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(checkApkUpdateUrl, json.toString(),
                                                                        HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        listener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    /**
     * Sends the SHA-1 of the signing certificate, as reported by DeviceInfo, for server-side
     * verification; the verdict comes back in data.
     */
    public static void verifyApkSign(final IAPICallListener listener){
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                json.put("keystore_sha1", DeviceInfo.getSha1Sign());
                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(verifyApkSignUrl, json.toString(),
                                                                        HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        listener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });

    }

    /**
     * Unencrypted GET with no body and no token. The server's reply is read as plain text from
     * strData rather than as JSON.
     */
    public static void getClientIp(final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(getClientIpUrl, null, HttpMethod.HTTP_METHOD_GET, false);
            LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, false);
            LWSDK.getGameActivity().runOnUiThread(() -> {
                if (response.code == 0) {
                    // Wraps the plain text reply so listeners get the same JSON shape as other
                    // calls, here {"ip": <text>}.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("ip", response.strData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onSuccess(new APIResponse(response.code, response.message, data));
                } else {
                    listener.onFail(response.code, response.message);
                }
            });
        });
    }

    /**
     * Unlike getClientIp, the reply is already parsed JSON, and data is passed through unchanged.
     */
    public static void getClientIPAndRegion(final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(getIpAndRegionUrl, null, HttpMethod.HTTP_METHOD_GET, false);
            LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, false);
            LWSDK.getGameActivity().runOnUiThread(() -> {
                if (response.code == 0) {
                    listener.onSuccess(new APIResponse(response.code, response.message, response.data));
                } else {
                    listener.onFail(response.code, response.message);
                }
            });
        });
    }

    /**
     * Same unencrypted GET pattern. The timestamp stays the raw text from strData and is not
     * converted to a number.
     */
    public static void getServeTime(final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(getServeTimeUrl, null, HttpMethod.HTTP_METHOD_GET, false);
            LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, false);
            LWSDK.getGameActivity().runOnUiThread(() -> {
                if (response.code == 0) {
                    JSONObject data = new JSONObject();
                    try {
                        // onSuccess sits inside the try, so it is only reached when the put
                        // succeeds.
                        data.put("timestamp", response.strData);
                        listener.onSuccess(new APIResponse(response.code, response.message, data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    listener.onFail(response.code, response.message);
                }
            });
        });
    }

    /**
     * Reads one named daily counter. The server returns the count as text in strData, which is
     * parsed into a double; for example, "3" becomes 3.0 under "count".
     */
    public static void getDailyCount(String counterKey, final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                json.put("counter_key", counterKey);
                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(getDailyCountUrl, json.toString(),
                                                                    HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("count", Double.parseDouble(response.strData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onSuccess(new APIResponse(response.code, response.message, data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    /**
     * Identical request and reply handling to getDailyCount; only the endpoint differs, and it
     * returns the count after the increment.
     */
    public static void incrDailyCount(String counterKey, final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                json.put("counter_key", counterKey);
                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(incrDailyCountUrl, json.toString(),
                        HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("count", Double.parseDouble(response.strData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onSuccess(new APIResponse(response.code, response.message, data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    public static void reportShowAdVideo(String loc, String adPlatform, final IAPICallListener listener){
    }

    /**
     * Reports how an ad view ended. Floats are sent as JSON numbers, while serverEid and ext are
     * added only when they are non-null.
     */
    public static void reportFinishAdVideo(String loc, String adPlatform, String adId, String adType, int result, float stayTime,
                                           float displayTime, String serverEid, JSONObject ext, final IAPICallListener listener){
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                // A new event id is made for every call: the 36-character UUID text loses its four
                // dashes, leaving 32 hex characters.
                json.put("eid", UUID.randomUUID().toString().replaceAll("-", ""));
                json.put("ad_platform", adPlatform);
                json.put("ad_id", adId);
                json.put("ad_type", adType);
                json.put("loc", loc);
                json.put("result", result);
                json.put("stay_time", stayTime);
                json.put("display_time", displayTime);
                if (serverEid != null) {
                    json.put("server_eid", serverEid);
                }
                if (ext != null) {
                    json.put("ext", ext);
                }

                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(reportFinishAdVideoUrl, json.toString(),
                        HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        listener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    /**
     * Reports the result for one ad. loc stays at the top level, while the ad fields go into a
     * single-entry list.
     */
    public static void reportApplyResult(String loc, String adPlatform, String adId, String adType, int applyResult,
                                         float applyTimestamp, JSONObject ext, final IAPICallListener listener) {
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int)(System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                json.put("loc", loc);

                // The list always holds exactly one entry built from the arguments.
                JSONArray jsonArray = new JSONArray();
                JSONObject sub = new JSONObject();
                sub.put("ad_platform", adPlatform);
                sub.put("ad_id", adId);
                sub.put("ad_type", adType);
                sub.put("apply_result", applyResult);
                sub.put("apply_timestamp", applyTimestamp);
                if (ext != null) {
                    sub.put("ext", ext);
                }
                jsonArray.put(sub);
                json.put("apply_ad_list", jsonArray);

                HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(reportApplyResultUrl, json.toString(),
                                                                        HttpMethod.HTTP_METHOD_POST, true);
                LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        listener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        listener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LWSDK.getGameActivity().runOnUiThread(() -> listener.onFail(99, "未知错误"));
            }
        });
    }

    /**
     * Performs the full device login synchronously on the calling thread, so callers must already
     * be off the UI thread, as login and checkSession are. On success it stores the new token and
     * session in APIInfo, updates audit status, and pushes the "conf" object to
     * ClassifyConfManager. Every failure returns an APIResponse instead of throwing.
     */
    private static APIResponse innerLogin() {
        try {
            long startTime = System.currentTimeMillis() / 1000;
            String deviceId = DeviceInfo.getDeviceID();
            JSONObject json = new JSONObject();
            json.put("openid", deviceId);
            json.put("imei", DeviceInfo.getImei());
            JSONArray adChannelArray = new JSONArray();
            try {
                // The ad module is looked up by reflection, so login still works without it:
                // ClassNotFoundException leaves "ad_platforms" as an empty array. Other reflection
                // errors fall to the outer catch and return code 99.
                Class<?> adManagerCls = Class.forName("com.valvivio.gsdk.ad.AdManager");
                Method getSupportAdPlatformsMethod = adManagerCls.getMethod("getSupportAdPlatforms");
                String[] list = (String[])getSupportAdPlatformsMethod.invoke(null);
                for(String chn: list) {
                    adChannelArray.put(chn);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            json.put("ad_platforms", adChannelArray);
            json.put("android_id", DeviceInfo.getAndroidID());
            json.put("attribution_mode", APIInfo.getAttributionMode());
            // Per-request key and IV are sent in front of the encrypted payload
            String str = UUID.randomUUID().toString().replace("-", "");
            // The 32-character dashless UUID supplies two 8-character halves; for example,
            // "0123456789abcdef…" gives key "01234567" and iv "89abcdef".
            String key = str.substring(0, 8);
            String iv = str.substring(8, 16);
            String req = json.toString();
            // encryptObject returns JSON text that contains a "code" field. That field is
            // rewritten so the 16 characters of key and IV come before the encrypted data.
            JSONObject encReq = new JSONObject(Crypto.encryptObject(req, key, iv));
            encReq.put("code", key + iv + encReq.getString("code"));
            HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(userLoginUrl, encReq.toString(),
                    HttpMethod.HTTP_METHOD_POST, false);
            LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true, true);
            // A failed login returns null data; login then passes this code and message to onFail.
            if (response.code != 0) {
                Log.e("LWSDK", response.message);
                return new APIResponse(response.code, response.message, null);
            }
            final StatEventParam param = new StatEventParam();
            // The server's "register" flag picks the timing action: "sdk_init__reg" for a new
            // account, otherwise "sdk_init__login".
            if (response.data.optBoolean("register", false)) {
                param.action = "sdk_init__reg";
            } else {
                param.action = "sdk_init__login";
            }
            param.timestamp = System.currentTimeMillis() / 1000;
            param.ext = new JSONObject();
            // Cost is whole seconds between start and reply; for example, a start of 100 and a
            // finish of 102 gives 2. "res" is always 0 here, because non-zero codes returned
            // earlier.
            param.ext.put("cost", param.timestamp - startTime);
            param.ext.put("res", response.code);
            // The timing report is sent without waiting, and its callbacks only log, so its
            // outcome never affects the login result.
            reportEvent(param, "TIME_COST", new IAPICallListener() {
                @Override
                public void onSuccess(APIResponse response) {
                    Log.i("LWSDK", param.action + " report success");
                }

                @Override
                public void onFail(int code, String message) {
                    Log.e("LWSDK", "login report err: " + message);
                }
            });
            JSONObject data = response.data;
            // getString and getJSONObject throw when "token", "session" or "conf" is missing. The
            // outer catch then turns that into code 99 and nothing further is stored.
            APIInfo.setToken(data.getString("token"));
            APIInfo.setSession(data.getString("session"));
            // Any audit_status above zero turns audit mode on; zero or a negative value turns it
            // off.
            LWSDK.setAuditStatus(data.getJSONObject("conf").getInt("audit_status") > 0);
            try {
                // Optional module, found by reflection like AdManager. If it is absent, only the
                // stack trace is printed and login still succeeds.
                Class<?> classifyConfCls = Class.forName("com.valvivio.gsdk.ClassifyConfManager");
                Method getInstanceMethod = classifyConfCls.getMethod("getInstance");
                Method initConfMethod = classifyConfCls.getMethod("initConf", String.class);
                initConfMethod.invoke(getInstanceMethod.invoke(null),
                                        data.getJSONObject("conf").toString());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Success carries a null message; callers read only code and data.
            return new APIResponse(0, null, data);
        } catch (Exception e) {
            e.printStackTrace();
            return new APIResponse(99, "未知错误", null);
        }
    }

    /**
     * Checks the stored token with the server and keeps it when the reply confirms it. Every
     * non-error outcome that is not a valid session falls back to innerLogin, so the caller gets
     * one login result either way. This path never rewrites the stored token or session.
     */
    private static APIResponse checkSession(String token) {
        try {
            long startTime = System.currentTimeMillis() / 1000;
            JSONObject json = new JSONObject();
            json.put("t", (int)(System.currentTimeMillis() / 1000));
            json.put("token", token);
            // Same optional AdManager lookup as innerLogin, so a session check also reports the
            // supported ad platforms.
            JSONArray adChannelArray = new JSONArray();
            try {
                Class<?> adManagerCls = Class.forName("com.valvivio.gsdk.ad.AdManager");
                Method getSupportAdPlatformsMethod = adManagerCls.getMethod("getSupportAdPlatforms");
                String[] list = (String[])getSupportAdPlatformsMethod.invoke(null);
                for(String chn: list) {
                    adChannelArray.put(chn);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            json.put("ad_platforms", adChannelArray);
            HttpURLConnection conn = NetworkManager.getInstance().createLWHttpRequest(checkSessionUrl, json.toString(),
                    HttpMethod.HTTP_METHOD_POST, true);
            LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(conn, true);
            // Any non-zero code from the check, for example an expired token, triggers a full
            // login instead of returning a failure.
            if (response.code != 0) {
                return BasicAPI.innerLogin();
            }
            JSONObject data = response.data;
            // A ttl of 0 or less also forces a full login. A reply without "ttl" throws instead,
            // and gives code 99 without retrying.
            if (data.getInt("ttl") > 0) {
                LWSDK.setAuditStatus(data.getJSONObject("conf").getInt("audit_status") > 0);
                final StatEventParam param = new StatEventParam();
                // The timing event uses "sdk_init__cs" under the "TIME_COST" id, which separates
                // session checks from full logins.
                param.action = "sdk_init__cs";
                param.timestamp = System.currentTimeMillis() / 1000;
                param.ext = new JSONObject();
                param.ext.put("cost", param.timestamp - startTime);
                param.ext.put("res", response.code);
                // A successful report is ignored here; only failures are logged.
                reportEvent(param, "TIME_COST", new IAPICallListener() {

                    @Override
                    public void onSuccess(APIResponse response) {
                    }

                    @Override
                    public void onFail(int code, String message) {
                        Log.e("LWSDK", "login report err: " + message);
                    }
                });
                try {
                    Class<?> classifyConfCls = Class.forName("com.valvivio.gsdk.ClassifyConfManager");
                    Method getInstanceMethod = classifyConfCls.getMethod("getInstance");
                    Method initConfMethod = classifyConfCls.getMethod("initConf", String.class);
                    initConfMethod.invoke(getInstanceMethod.invoke(null),
                                                    data.getJSONObject("conf").toString());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The session check's data is returned as the login result, so login reads
                // "hashed_uid" from this reply as well.
                return new APIResponse(0, null, data);
            } else {
                return BasicAPI.innerLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new APIResponse(99, "未知错误", null);
        }
    }
}
