/*
 * Drives AdModule and AdManager through five ad kinds (reward video, fullscreen video, splash,
 * banner and interstitial) for a logged-in game. idleFor moves the main looper's clock to reach
 * the ad SDK's timed events: 3 s to an interstitial close, 15 s to a video close, and a 5 s splash
 * countdown. Every listener appends its callback names to the shared calls list. The server's
 * received apply and finish reports are then checked for loc, ad id, type and result. Two tests
 * feed ClassifyConfManager a config by hand to reach the cases where no ad or no platform can be
 * chosen.
 */
package com.valvivio.gsdk.ad;

import static com.valvivio.gsdk.example.GameExample.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.GameTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AdModuleTest extends GameTestBase {
    /**
     * Report sent when an ad is requested; these tests expect apply_result 1 after a load and 0
     * after a failed one.
     */
    private static final String APPLY = "/api/effect/report_apply_result";
    /**
     * Report sent when an ad ends; result is 0 after a normal close and 1000 after the failed load
     * in the empty-id test.
     */
    private static final String FINISH = "/api/effect/report_result";

    /** A module of its own per test, so no ad cached by another test is served. */
    private AdModule ads;
    /**
     * Callback names in call order. JUnit makes a new test instance per test, so each test starts
     * with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Every test needs the SDK launched and a user logged in before any ad is asked for, so the
     * module is made only after both.
     */
    @Before
    public void loginFirst() throws Exception {
        launch();
        login();
        ads = new AdModule();
    }

    @Test
    public void rewardVideoShowsClosesAndReports() throws Exception {
        // Nothing is preloaded, so the module loads first, yet only show reaches the recorder and
        // no loaded callback does.
        ads.showRewardVideo("reward_coin", new RewardRecorder());
        awaitLog("激励视频server_eid:");
        assertEquals(List.of("show"), calls);
        JSONObject apply = awaitReceived(APPLY, 1);
        assertApplied(apply, "reward_coin", "uc_rv_1001", "reward_video", 1);

        // 15 s of looper time reaches the onCloseAd that the SDK posts 15000 ms after showing a
        // video.
        idleFor(15);
        assertEquals(List.of("show", "close"), calls);
        JSONObject finish = awaitReceived(FINISH, 1);
        assertFinished(finish, "reward_coin", "uc_rv_1001", "reward_video", 0);
        // server_eid is checked only as 32 lowercase hex characters, not against a fixed value.
        assertTrue(finish.getString("server_eid").matches("[0-9a-f]{32}"));
    }

    @Test
    public void preloadedRewardVideoIsServedFromCacheAndRefilled() throws Exception {
        // Preloading fills the cache and sends one apply report.
        ads.prepareAllVideoAd();
        awaitReceived(APPLY, 1);
        // Served from the cache: show is recorded at once, with no looper idling in between.
        ads.showRewardVideo("reward_coin", new RewardRecorder());
        assertEquals(List.of("show"), calls);
        idleFor(15);
        assertEquals(List.of("show", "close"), calls);
        // The refill loads one new ad into the cache, and the next show takes it without a load.
        awaitReceived(APPLY, 2);
        ads.showRewardVideo("reward_coin", new RewardRecorder());
        assertEquals(List.of("show", "close", "show"), calls);
        // Still two apply reports: the second show used the refilled ad and started no load of its
        // own.
        assertEquals(2, server.received(APPLY).size());
    }

    @Test
    public void fullscreenVideoShowsClosesAndReports() throws Exception {
        ads.showFullscreenVideo("fullscreen_level", new IFullScreenVideoAdListener() {
            @Override public void onAdLoaded(FullScreenVideoAd ad) { calls.add("loaded"); }
            @Override public void onAdShow(FullScreenVideoAd ad) { calls.add("show"); }
            @Override public void onAdClose(FullScreenVideoAd ad) { calls.add("close"); }
            @Override public void onAdClick(FullScreenVideoAd ad) { calls.add("click"); }
            @Override public void onAdSkip(FullScreenVideoAd ad) { calls.add("skip"); }
            @Override public void onAdComplete(FullScreenVideoAd ad) { calls.add("complete"); }
            @Override public void onError(FullScreenVideoAd ad, int errCode, String errMsg) { calls.add("error"); }
        });
        awaitLog("全屏视频server_eid:");
        assertEquals(List.of("show"), calls);
        assertApplied(awaitReceived(APPLY, 1), "fullscreen_level", "uc_fv_1002", "video", 1);

        // The same 15 s video close applies to fullscreen video as to reward video.
        idleFor(15);
        assertEquals(List.of("show", "close"), calls);
        JSONObject finish = awaitReceived(FINISH, 1);
        assertFinished(finish, "fullscreen_level", "uc_fv_1002", "video", 0);
        assertTrue(finish.getString("server_eid").matches("[0-9a-f]{32}"));
    }

    @Test
    public void splashCountsDownThenClosesOnce() throws Exception {
        // Splash and banner views go into AdManager's express container, so its child count tells
        // when the splash view is attached and removed.
        FrameLayout express = AdManager.getInstance().getExpressContainer();
        int before = express.getChildCount();
        ads.showSplashAd("splash_start", new SplashRecorder());
        assertEquals(before + 1, express.getChildCount());
        // The splash ticks at 5000, 4000, 3000, 2000 and 1000 ms over the first 4 s and the view
        // stays; the 0 tick and onCloseAd come at 5 s, inside the next 2 s.
        idleFor(4);
        assertEquals(before + 1, express.getChildCount());
        idleFor(2);
        assertEquals(before, express.getChildCount());
        // Only close reaches the recorder, even though the SDK also calls onReadyAd and onShowAd
        // for a splash.
        assertEquals(List.of("close"), calls);
        assertApplied(awaitReceived(APPLY, 1), "splash_start", "uc_sp_1004", "splash", 1);
        assertFinished(awaitReceived(FINISH, 1), "splash_start", "uc_sp_1004", "splash", 0);
    }

    @Test
    public void bannerLoadsShowsAndHides() throws Exception {
        BannerAd banner = ads.createBanner("banner_home", new IBannerAdListener() {
            @Override public void onAdLoaded(BannerAd ad) { calls.add("loaded"); }
            @Override public void onAdShow(BannerAd ad) { calls.add("show"); }
            @Override public void onAdClose(BannerAd ad) { calls.add("close"); }
            @Override public void onAdClick(BannerAd ad) { calls.add("click"); }
            @Override public void onError(BannerAd ad, int errCode, String errMsg) { calls.add("error"); }
        });
        FrameLayout express = AdManager.getInstance().getExpressContainer();
        banner.loadAd(320, 50);
        // loadAd has already added the banner view as the last child, before any callback runs;
        // the view is hidden until showAd.
        View view = express.getChildAt(express.getChildCount() - 1);
        idleFor(1);
        assertEquals(List.of("loaded"), calls);
        assertEquals(View.GONE, view.getVisibility());

        // showAd(0, 100) makes the view visible at y 100 and sends the apply report with result 1.
        banner.showAd(0, 100);
        assertEquals(List.of("loaded", "show"), calls);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(100f, view.getY(), 0);
        assertApplied(awaitReceived(APPLY, 1), "banner_home", "uc_bn_1003", "banner", 1);

        banner.hideAd();
        // One looper second after hideAd, the view has no parent and a finish report with result 0
        // exists.
        idleFor(1);
        assertNull(view.getParent());
        assertFinished(awaitReceived(FINISH, 1), "banner_home", "uc_bn_1003", "banner", 0);
    }

    @Test
    public void interstitialShowsOnLoadAndClosesAfterThePlayer() throws Exception {
        // The interstitial shows as soon as it loads, so one second yields show with no loaded
        // callback. Three seconds more reach the SDK's close, posted 3000 ms after showing.
        ads.showInteraction("interstitial_pause", new InteractionRecorder());
        idleFor(1);
        assertEquals(List.of("show"), calls);
        idleFor(3);
        assertEquals(List.of("show", "close"), calls);
        assertApplied(awaitReceived(APPLY, 1), "interstitial_pause", "uc_is_1005", "interstitial", 1);
        assertFinished(awaitReceived(FINISH, 1), "interstitial_pause", "uc_is_1005", "interstitial", 0);
    }

    @Test
    public void emptyAdIdGivesErrorAndFailureReports() throws Exception {
        // This loc ends up with an empty ad id (ad_id "" is checked below), so the SDK's load
        // answers with onErrorAd.
        ads.showInteraction("interstitial_no_id", new InteractionRecorder());
        idleFor(1);
        assertEquals(List.of("error"), calls);
        JSONObject apply = awaitReceived(APPLY, 1);
        assertApplied(apply, "interstitial_no_id", "", "interstitial", 0);
        // The failed apply carries the SDK's error code in its ext object.
        assertTrue(apply.getJSONArray("apply_ad_list").getJSONObject(0).getJSONObject("ext").has("error_code"));
        // A failed load still sends a finish report, with result 1000.
        assertFinished(awaitReceived(FINISH, 1), "interstitial_no_id", "", "interstitial", 1000);
    }

    @Test
    public void reloadAfterAFailedLoadReportsTheWatchedAd() throws Exception {
        // Made straight through AdManager instead of AdModule, so that load, reload and show can
        // be driven by hand.
        RewardVideoAd reward = AdManager.getInstance().createRewardVideoAd("uc_adnet", "reward_coin");
        reward.setListener(new RewardRecorder());
        // The empty id makes the first load fail; the second load with a real id must then load
        // and show normally.
        reward.setAdId("");
        reward.loadAd();
        idleFor(1);
        reward.setAdId("uc_rv_1001");
        reward.loadAd();
        idleFor(1);
        reward.showAd();
        idleFor(15);
        InteractionAd interstitial = AdManager.getInstance().createInteractionAd("uc_adnet", "interstitial_no_id");
        interstitial.setListener(new InteractionRecorder());
        interstitial.loadAd(0, 0);
        idleFor(1);
        interstitial.setAdId("uc_is_1005");
        interstitial.loadAd(0, 0);
        idleFor(1);
        interstitial.showAd();
        idleFor(3);
        // Unlike the AdModule show calls above, these directly made ads pass loaded on to the
        // listener.
        assertEquals(List.of("error", "loaded", "show", "close", "error", "loaded", "show", "close"), calls);
        // Scans every finish report, so this passes only if some report of this type carries
        // result 0 for the ad shown after the reload.
        awaitFinished("reward_video", 0);
        awaitFinished("interstitial", 0);
    }

    @Test
    public void videoThatTheManagerCannotMakeEndsWithoutCallbacks() throws Exception {
        // The uc_adnet entry for loc no_id names no ad id, so the manager cannot make the video.
        ClassifyConfManager.getInstance().initConf("{\"audit_status\":0,\"loc_conf\":["
                + "{\"loc\":\"no_id\",\"ad_types\":\"video\",\"ad_platforms\":{\"uc_adnet\":100}}],"
                + "\"platform_ad_conf\":{\"uc_adnet\":[{\"loc\":\"no_id\"}]}}");
        // A null listener is accepted; neither call may lead to any callback.
        ads.showFullscreenVideo("uc_adnet", "no_id", null);
        ads.showRewardVideo("uc_adnet", "no_id", new RewardRecorder());
        idleFor(1);
        assertEquals(List.of(), calls);
    }

    @Test
    public void randomLocPlatformPicksOnlyRegisteredAbleWeightedPlatforms() throws Exception {
        ClassifyConfManager conf = ClassifyConfManager.getInstance();
        // Three locs: one weighting uc_adnet against a second platform, one of ad type popup, and
        // one whose only weight is 0.
        conf.initConf("{\"audit_status\":0,\"loc_conf\":["
                + "{\"loc\":\"mixed\",\"ad_types\":\"reward_video\",\"ad_platforms\":{\"uc_adnet\":1,\"ghost_net\":1000}},"
                + "{\"loc\":\"unable\",\"ad_types\":\"popup\",\"ad_platforms\":{\"uc_adnet\":100}},"
                + "{\"loc\":\"weightless\",\"ad_types\":\"banner\",\"ad_platforms\":{\"uc_adnet\":0}}]}");
        // If ghost_net's weight of 1000 counted, uc_adnet would win a draw with odds of 1 in 1001.
        // Twenty draws that all give uc_adnet show that ghost_net is left out.
        for (int i = 0; i < 20; i++) {
            assertEquals("uc_adnet", conf.randomLocPlatform("mixed"));
        }
        // A popup loc, a zero weight and an unknown loc all give null.
        assertNull(conf.randomLocPlatform("unable"));
        assertNull(conf.randomLocPlatform("weightless"));
        assertNull(conf.randomLocPlatform("nowhere"));
    }

    private static void idleFor(int seconds) {
        // Moves the paused main looper's clock forward and runs every task due in that span, so
        // the SDK's postDelayed closes and ticks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Polls through idleUntil, up to 10 s of real time, for any finish report with this type and
     * result. optInt's default of -1 keeps a report without a result from matching 0.
     */
    private void awaitFinished(String adType, int result) throws InterruptedException {
        idleUntil(() -> server.received(FINISH).stream()
                .anyMatch(r -> adType.equals(r.optString("ad_type")) && r.optInt("result", -1) == result));
    }

    /**
     * Only the first entry of apply_ad_list is checked, and the platform is expected to be
     * uc_adnet.
     */
    private static void assertApplied(JSONObject request, String loc, String adId, String adType, int result) throws Exception {
        assertEquals(loc, request.getString("loc"));
        JSONObject apply = request.getJSONArray("apply_ad_list").getJSONObject(0);
        assertEquals("uc_adnet", apply.getString("ad_platform"));
        assertEquals(adId, apply.getString("ad_id"));
        assertEquals(adType, apply.getString("ad_type"));
        assertEquals(result, apply.getInt("apply_result"));
    }

    /**
     * The finish report keeps loc, ad id, type and result at its top level, not in a list as the
     * apply report does.
     */
    private static void assertFinished(JSONObject request, String loc, String adId, String adType, int result) throws Exception {
        assertEquals(loc, request.getString("loc"));
        assertEquals(adId, request.getString("ad_id"));
        assertEquals(adType, request.getString("ad_type"));
        assertEquals(result, request.getInt("result"));
    }

    /**
     * Inner class, so each recorder appends to the calls list of the current test instance.
     */
    private class RewardRecorder implements IRewardVideoAdListener {
        @Override public void onAdLoaded(RewardVideoAd ad) { calls.add("loaded"); }
        @Override public void onAdShow(RewardVideoAd ad) { calls.add("show"); }
        @Override public void onAdVerify(RewardVideoAd ad, boolean verify) { calls.add("verify"); }
        @Override public void onAdClose(RewardVideoAd ad) { calls.add("close"); }
        @Override public void onAdClick(RewardVideoAd ad) { calls.add("click"); }
        @Override public void onAdComplete(RewardVideoAd ad) { calls.add("complete"); }
        @Override public void onError(RewardVideoAd ad, int errCode, String errMsg) { calls.add("error"); }
    }

    private class SplashRecorder implements ISplashAdListener {
        @Override public void onAdLoaded(SplashAd ad) { calls.add("loaded"); }
        @Override public void onAdShow(SplashAd ad) { calls.add("show"); }
        @Override public void onAdClose(SplashAd ad) { calls.add("close"); }
        @Override public void onAdClick(SplashAd ad) { calls.add("click"); }
        @Override public void onError(SplashAd ad, int errCode, String errMsg) { calls.add("error"); }
    }

    private class InteractionRecorder implements IInteractionAdListener {
        @Override public void onAdLoaded(InteractionAd ad) { calls.add("loaded"); }
        @Override public void onAdShow(InteractionAd ad) { calls.add("show"); }
        @Override public void onAdClose(InteractionAd ad) { calls.add("close"); }
        @Override public void onAdClick(InteractionAd ad) { calls.add("click"); }
        @Override public void onError(InteractionAd ad, int errCode, String errMsg) { calls.add("error"); }
    }
}
