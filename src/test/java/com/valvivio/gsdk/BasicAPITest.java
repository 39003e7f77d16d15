/*
 * End-to-end tests of the SDK's server calls. Each test launches the game activity against the
 * loopback GameServer from GameTestBase, usually logs in, calls an LWSDK or BasicAPI method with
 * an Answer, waits for it, then checks both the answer and the request body the server recorded.
 * Stat reports are found by their action through awaitStatEvent, other requests by path and
 * arrival count through awaitReceived. Counting works because the SDK's network work runs in order
 * on the single dispatcher thread.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.StatEventParam;
import com.valvivio.gsdk.example.GameExample;
import com.valvivio.gsdk.netwok.HttpMethod;

import gameserver.GameServer;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BasicAPITest extends GameTestBase {
    /**
     * Paths whose request counts show whether the SDK logged in afresh or reused a saved session.
     */
    private static final String LOGIN = "/api/auth/client/login_v2";
    private static final String CHECK_SESSION = "/api/auth/check_session/v2";

    /**
     * A fresh device's login: the server flags register and receives the device id as openid, and
     * the token, session and hashed_uid it returns become the SDK's own; the loc config for
     * reward_coin arrives with it.
     */
    @Test
    public void loginRegistersNewDeviceAndLoadsConf() throws Exception {
        launch();
        APIResponse response = login();
        assertTrue(response.data.getBoolean("register"));
        assertEquals(DeviceInfo.getDeviceID(), awaitReceived(LOGIN, 1).getString("openid"));
        assertEquals(response.data.getString("token"), APIInfo.getToken());
        assertEquals(response.data.getString("session"), APIInfo.getSession());
        assertEquals(response.data.getString("hashed_uid"), LWSDK.getUid());
        assertFalse(LWSDK.isAuditStatus());
        assertEquals("reward_video", ClassifyConfManager.getInstance().getLocConfig("reward_coin").getString("ad_types"));
        // The login's own TIME_COST report goes out after the token is set.
        JSONObject report = awaitStatEvent("sdk_init__reg");
        assertEquals("TIME_COST", report.getString("event_id"));
        assertEquals(APIInfo.getToken(), awaitReceived("/api/stat/event", 1).getString("token"));
    }

    /**
     * Pausing the first activity saves its session, so the second launch's login goes to
     * check_session and gets back the same uid with a ttl of 7200.
     */
    @Test
    public void secondLaunchWithSavedSessionChecksSession() throws Exception {
        ActivityController<?> first = launch();
        String uid = login().data.getString("hashed_uid");
        first.pause();
        launch();
        APIResponse response = login();
        assertEquals(uid, response.data.getString("hashed_uid"));
        assertEquals(7200, response.data.getInt("ttl"));
        // Exactly one request on each path: the second login() was answered through check_session
        // alone.
        assertEquals(1, server.received(LOGIN).size());
        assertEquals(1, server.received(CHECK_SESSION).size());
        // The session-check path reports its own stat action, sdk_init__cs.
        awaitStatEvent("sdk_init__cs");
    }

    /**
     * A saved token the server does not know: the check_session request is followed by a full
     * login, whose token replaces the stale one.
     */
    @Test
    public void unknownSavedTokenFallsBackToLogin() throws Exception {
        // commit writes synchronously, so the stale values are stored before launch reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("LWSDK", Context.MODE_PRIVATE).edit()
                .putString("session", "stale").putString("token", "stale").commit();
        launch();
        APIResponse response = login();
        assertEquals(1, server.received(CHECK_SESSION).size());
        assertEquals(1, server.received(LOGIN).size());
        assertEquals(response.data.getString("token"), APIInfo.getToken());
    }

    /**
     * reportEndStage's five numbers travel, in argument order, as stage, status, continue_times,
     * op_times and cost_t in the ext of a USER_ACTION end_stage event; here 3, 1, 2, 15, 87.
     */
    @Test
    public void reportEndStageSendsWhatTheGamePassed() throws Exception {
        launch();
        login();
        Answer answer = new Answer();
        LWSDK.reportEndStage(3, 1, 2, 15, 87, answer);
        assertNotNull(answer.await().response);
        JSONObject event = awaitStatEvent("end_stage");
        assertEquals("USER_ACTION", event.getString("event_id"));
        JSONObject ext = event.getJSONObject("ext");
        assertEquals(3, ext.getInt("stage"));
        assertEquals(1, ext.getInt("status"));
        assertEquals(2, ext.getInt("continue_times"));
        assertEquals(15, ext.getInt("op_times"));
        assertEquals(87, ext.getInt("cost_t"));
    }

    @Test
    public void eventArraySendsEveryEventUnderOneEventId() throws Exception {
        launch();
        login();
        // Waiting for the login's report first makes the game's batch the second /api/stat/event
        // request, which awaitReceived with count 2 then picks.
        awaitStatEvent("sdk_init__reg");
        StatEventParam shop = event("open_shop");
        StatEventParam buy = event("buy");
        Answer answer = new Answer();
        // Both events go in one request: its data array holds them in the order passed, under a
        // single event_id.
        LWSDK.reportEvent(new StatEventParam[]{shop, buy}, answer);
        assertNotNull(answer.await().response);
        JSONObject request = awaitReceived("/api/stat/event", 2);
        assertEquals("USER_ACTION", request.getString("event_id"));
        assertEquals(2, request.getJSONArray("data").length());
        assertEquals("buy", request.getJSONArray("data").getJSONObject(1).getString("action"));
        assertEquals("sword", request.getJSONArray("data").getJSONObject(1).getJSONObject("ext").getString("item"));
    }

    /**
     * Four report calls, each awaited, then each event found by its action: open_bag keeps its
     * ext, the guide ids 4 and 5 go as guide_id, and stage 6 as stage.
     */
    @Test
    public void guideAndStageReportsArriveWithTheirIds() throws Exception {
        launch();
        login();
        Answer single = new Answer();
        Answer guide = new Answer();
        Answer skip = new Answer();
        Answer enter = new Answer();
        LWSDK.reportEvent(event("open_bag"), single);
        LWSDK.reportUserGuide(4, guide);
        LWSDK.reportSkipGuide(5, skip);
        LWSDK.reportEnterStage(6, enter);
        for (Answer answer : new Answer[]{single, guide, skip, enter}) {
            assertNotNull(answer.await().response);
        }
        assertEquals("sword", awaitStatEvent("open_bag").getJSONObject("ext").getString("item"));
        assertEquals(4, awaitStatEvent("new_user_guide").getJSONObject("ext").getInt("guide_id"));
        assertEquals(5, awaitStatEvent("skip_guide").getJSONObject("ext").getInt("guide_id"));
        assertEquals(6, awaitStatEvent("enter_stage").getJSONObject("ext").getInt("stage"));
    }

    /**
     * A strict update at version 5 is stored and answered with 5; a strict one at the older 3
     * fails with CODE_ARCHIVE_OUTDATED; a non-strict one at 3 is accepted.
     */
    @Test
    public void archiveIsStoredAndStrictModeRefusesAnOlderVersion() throws Exception {
        launch();
        login();
        JSONObject archive = new JSONObject().put("level", 12);
        Answer strict = new Answer();
        LWSDK.updateArchiveInfo(archive, 5, true, strict);
        assertEquals(5, strict.await().response.data.getInt("version"));
        assertEquals(12, awaitReceived("/api/user/asset/update", 1).getJSONObject("ext").getInt("level"));

        Answer older = new Answer();
        LWSDK.updateArchiveInfo(archive, 3, true, older);
        // The cast picks assertEquals(long, long); an int beside an Integer would match two
        // overloads and not compile.
        assertEquals(GameServer.CODE_ARCHIVE_OUTDATED, (int) older.await().failCode);

        Answer serverVersion = new Answer();
        LWSDK.updateArchiveInfo(archive, 3, false, serverVersion);
        // Without strict mode the answer carries 6, one past the stored 5, rather than the 3 that
        // was sent.
        assertEquals(6, serverVersion.await().response.data.getInt("version"));
    }

    /**
     * The update check sends version_code 1 and channel official, and the server answers
     * need_update true.
     */
    @Test
    public void updateCheckSendsTheAppVersion() throws Exception {
        launch();
        login();
        Answer answer = new Answer();
        LWSDK.checkAndroidUpdate(answer);
        assertTrue(answer.await().response.data.getBoolean("need_update"));
        JSONObject request = awaitReceived("/api/update/check_apk_update", 1);
        assertEquals(1, request.getInt("version_code"));
        assertEquals("official", request.getString("chn"));
    }

    /**
     * The keystore_sha1 sent to /api/client/verify is the same value DeviceInfo.getSha1Sign
     * reports.
     */
    @Test
    public void signatureCheckSendsTheKeystoreSha1() throws Exception {
        launch();
        login();
        Answer answer = new Answer();
        LWSDK.verifyApkSign(answer);
        assertNotNull(answer.await().response);
        assertEquals(DeviceInfo.getSha1Sign(), awaitReceived("/api/client/verify", 1).getString("keystore_sha1"));
    }

    @Test
    public void plainGetCallsReturnIpRegionAndTime() throws Exception {
        launch();
        Answer ip = new Answer();
        Answer region = new Answer();
        Answer time = new Answer();
        long now = System.currentTimeMillis() / 1000;
        LWSDK.getClientIp(ip);
        LWSDK.getClientIPAndRegion(region);
        LWSDK.getServeTime(time);
        assertEquals("127.0.0.1", ip.await().response.data.getString("ip"));
        assertEquals("127.0.0.1", region.await().response.data.getString("ip"));
        assertEquals("local", region.response.data.getString("region"));
        // timestamp is epoch seconds read as a string; for example now 1000 and a server value of
        // 1001 differ by 1, inside the allowed 2.
        assertTrue(Math.abs(Long.parseLong(time.await().response.data.getString("timestamp")) - now) <= 2);
    }

    /**
     * getDailyCount reads without changing the count, and incrDailyCount adds one and answers the
     * new count: 0, 1, 2, then still 2.
     */
    @Test
    public void dailyCounterCounts() throws Exception {
        launch();
        login();
        // A delta of 0 on these doubles means the count must match exactly.
        assertEquals(0, count(false, "spin"), 0);
        assertEquals(1, count(true, "spin"), 0);
        assertEquals(2, count(true, "spin"), 0);
        assertEquals(2, count(false, "spin"), 0);
    }

    /**
     * BasicAPI.request posts a caller-built body unencrypted to any path, and the server still
     * receives the token, which the body itself lacked.
     */
    @Test
    public void requestSendsAnyPathWithTheToken() throws Exception {
        launch();
        login();
        // As with the event batch, this makes the custom request the second on its path.
        awaitStatEvent("sdk_init__reg");
        Answer answer = new Answer();
        BasicAPI.request("/api/stat/event", "{\"event_id\":\"CUSTOM\",\"data\":[]}", HttpMethod.HTTP_METHOD_POST, false, answer);
        assertNotNull(answer.await().response);
        JSONObject request = awaitReceived("/api/stat/event", 2);
        assertEquals("CUSTOM", request.getString("event_id"));
        assertEquals(APIInfo.getToken(), request.getString("token"));
    }

    /**
     * The main host is a closed port, so a registering login can only have reached the server
     * through debugHost.
     */
    @Test
    public void debugModeUsesDebugHost() throws Exception {
        InitParam param = GameExample.initParam(deadHost());
        param.debug = true;
        param.debugHost = server.url();
        launch(param);
        assertTrue(login().data.getBoolean("register"));
    }

    /**
     * With nothing listening, both a plain GET and an encrypted POST end in onFail with a nonzero
     * code; await would never return if neither callback ran.
     */
    @Test
    public void noServerGivesOnFailForGetAndEncryptedPost() throws Exception {
        launch(GameExample.initParam(deadHost()));
        Answer time = new Answer();
        Answer stage = new Answer();
        LWSDK.getServeTime(time);
        LWSDK.reportEnterStage(1, stage);
        // Cast for the same reason as the archive check: it picks assertNotEquals(long, long).
        assertNotEquals(0, (int) time.await().failCode);
        assertNotEquals(0, (int) stage.await().failCode);
    }

    /**
     * Builds a stat event stamped now in epoch seconds with ext {item: sword}, which the tests
     * later look for.
     */
    private static StatEventParam event(String action) throws Exception {
        StatEventParam param = new StatEventParam();
        param.action = action;
        param.timestamp = System.currentTimeMillis() / 1000;
        param.ext = new JSONObject().put("item", "sword");
        return param;
    }

    /**
     * Returns the count from the answer's data; a failed call leaves response null, so this throws
     * instead of returning a number.
     */
    private static double count(boolean incr, String key) throws Exception {
        Answer answer = new Answer();
        if (incr) {
            LWSDK.incrDailyCount(key, answer);
        } else {
            LWSDK.getDailyCount(key, answer);
        }
        return answer.await().response.data.getDouble("count");
    }

    /**
     * Binding port 0 lets the OS choose a free port; closing the socket right away leaves a URL
     * with nothing listening.
     */
    private static String deadHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
