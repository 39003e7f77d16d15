/*
 * Tests of how the SDK reacts to the game activity's life cycle, and of its small device helpers.
 * Each test drives GameActivity through an ActivityController, pause, stop, restart, resume and
 * destroy, then checks what was saved in the LWSDK shared preferences or which stat events reached
 * the server. Others check the UC exit hook, the market intent, dip2px, and DeviceInfo's network
 * and language labels.
 */
package com.valvivio.gsdk;

import static com.valvivio.gsdk.example.GameExample.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.example.GameExample.GameActivity;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LifecycleTest extends GameTestBase {
    /**
     * Pause writes token and session into the LWSDK preferences, and a later launch restores both
     * into APIInfo.
     */
    @Test
    public void pauseSavesSessionAndTokenThatInitRestores() throws Exception {
        ActivityController<GameActivity> game = launch();
        login();
        String token = APIInfo.getToken();
        String session = APIInfo.getSession();
        game.pause();
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        assertEquals(token, saved.getString("token", null));
        assertEquals(session, saved.getString("session", null));

        // Clearing the statics first shows the values come back from storage and not from fields
        // that outlive the activity.
        APIInfo.setToken(null);
        APIInfo.setSession(null);
        launch();
        assertEquals(token, APIInfo.getToken());
        assertEquals(session, APIInfo.getSession());
    }

    /**
     * A stop reports enter_bg; after restart and resume, the next stop sends an ACTIVE_TIME event,
     * the third stat request after the login report and enter_bg, whose enter_ts falls at the
     * resume and whose leave_ts at the stop.
     */
    @Test
    public void stopWithTokenReportsTheForegroundSpell() throws Exception {
        ActivityController<GameActivity> game = launch();
        login();
        game.pause().stop();
        awaitStatEvent("enter_bg");
        // Sleeping over a second puts beforeResume past every second of the first foreground
        // spell, so an enter_ts taken from that spell would fail the range check.
        Thread.sleep(1100);

        // The two clock reads bracket resume; for example 100 and 100 leave enter_ts only 100.
        long beforeResume = System.currentTimeMillis() / 1000;
        game.restart().resume();
        long afterResume = System.currentTimeMillis() / 1000;
        game.pause().stop();
        JSONObject last = awaitReceived("/api/stat/event", 3);
        assertEquals("ACTIVE_TIME", last.getString("event_id"));
        JSONObject ext = last.getJSONArray("data").getJSONObject(0).getJSONObject("ext");
        long enter = ext.getLong("enter_ts");
        assertTrue(enter >= beforeResume && enter <= afterResume);
        assertTrue(ext.getLong("leave_ts") >= enter && ext.getLong("leave_ts") <= System.currentTimeMillis() / 1000);
    }

    /**
     * Without login there is no token, and pause and stop then send no stat event.
     */
    @Test
    public void stopWithoutTokenReportsNothing() throws Exception {
        launch().pause().stop();
        // Network work runs in order on one thread, so once this answer is in, a report would be too.
        Answer time = new Answer();
        LWSDK.getServeTime(time);
        time.await();
        assertTrue(server.received("/api/stat/event").isEmpty());
    }

    /**
     * Destroy sends an exit event as ACTIVE_TIME; afterwards onUCExit leaves the destroyed game
     * unfinished.
     */
    @Test
    public void destroyReportsExitAndUnregistersUcReceiver() throws Exception {
        ActivityController<GameActivity> game = launch();
        login();
        long start = System.currentTimeMillis() / 1000;
        game.pause().stop().destroy();
        JSONObject exit = awaitStatEvent("exit");
        assertEquals("ACTIVE_TIME", exit.getString("event_id"));
        // start is read after launch and login, so enter_ts may lie up to a second earlier.
        assertTrue(exit.getJSONObject("ext").getLong("enter_ts") >= start - 1);

        LWSDK.onUCExit();
        // Running the main looper's queued work lets anything onUCExit posted take effect before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.get().isFinishing());
    }

    /**
     * onUCExit finishes the running game; with LWSDK's static gameActivity cleared by reflection,
     * as before init, a second call must not throw.
     */
    @Test
    public void ucExitFinishesTheGameButNotBeforeInit() throws Exception {
        GameActivity activity = launch().get();
        LWSDK.onUCExit();
        idleUntil(activity::isFinishing);

        // The field is static, so set(null, null) writes it without an instance.
        Field gameActivity = LWSDK.class.getDeclaredField("gameActivity");
        gameActivity.setAccessible(true);
        gameActivity.set(null, null);
        LWSDK.onUCExit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openMarketStartsTheStoreInItsOwnTask() {
        GameActivity activity = launch().get();
        LWSDK.openMarketWithPkgName("com.example.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * At 440dpi the density is 440 / 160 = 2.75, so 10 dip is 27.5 px, which rounds to 28 where
     * truncation would give 27; LWSDK and AdManager must agree.
     */
    @Test
    @Config(qualifiers = "440dpi")
    public void dip2pxRoundsToTheNearestPixel() {
        GameActivity activity = launch().get();
        assertEquals(28, LWSDK.dip2px(activity, 10));
        assertEquals(28, AdManager.getInstance().dip2px(10));
    }

    /**
     * DeviceInfo.init reruns for each network, so getNetwork follows the shadowed active
     * connection; the language is the default locale's language code, zh for CHINA.
     */
    @Test
    public void deviceInfoReportsNetworkAndLanguage() {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so the finally restores it for the tests that follow.
        Locale.setDefault(Locale.CHINA);
        try {
            GameActivity activity = launch().get();
            assertEquals("zh", DeviceInfo.getLanguage());
            assertEquals("wifi", network(activity, ConnectivityManager.TYPE_WIFI, 0));
            assertEquals("2G", network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
            assertEquals("3G", network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
            assertEquals("4G", network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
            // NR, a newer mobile subtype than LTE, is labelled unknown rather than given a
            // generation.
            assertEquals("unknown", network(activity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
            assertEquals("unknown", network(activity, ConnectivityManager.TYPE_ETHERNET, 0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Installs a connected NetworkInfo of this type and subtype as the active network, rereads
     * device info, and returns its network label.
     */
    private static String network(GameActivity activity, int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        DeviceInfo.init(activity);
        return DeviceInfo.getNetwork();
    }
}
