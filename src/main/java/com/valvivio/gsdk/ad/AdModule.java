/*
 * Routes ad requests for a named placement (loc) to an ad platform, and keeps preloaded reward and
 * fullscreen video ads ready to show. Each public call picks a platform with
 * ClassifyConfManager.randomLocPlatform, asks AdManager for an ad object, and wraps the caller's
 * listener so the ad shows itself once loaded while show, close, click and error events are
 * forwarded. Video requests first take an ad from queues keyed by platform and then ad_id. A fresh
 * load that fails moves on to the next platform that supports the type. Closing an ad schedules a
 * delayed preload that pushes a newly loaded ad onto the matching queue.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.utils.ArrayHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Normally reached through getInstance. The caches are instance fields, but preload callbacks
 * clear the error maps through getInstance(), so an instance made with the public constructor
 * would share those maps while keeping its own empty caches.
 */
public class AdModule{
    /**
     * Milliseconds passed to Timer.schedule before a replacement preload after a shown ad closes;
     * failed preloads wait 5000 ms instead.
     */
    private final int RELOAD_DELAY = 100;

    /**
     * Public maps that this class never fills. prepareRewardVideo clears rewardAdErrorList and
     * prepareFullscreenVideo clears fullScreenAdErrorList whenever a preload loads.
     */
    public HashMap<Integer, Boolean> rewardAdErrorList = new HashMap<Integer, Boolean>();
    public HashMap<Integer, Boolean> fullScreenAdErrorList = new HashMap<Integer, Boolean>();

    public AdModule(){
    }

    private static final AdModule ourInstance = new AdModule();

    public static AdModule getInstance(){
        return ourInstance;
    }

    /**
     * Static, so it needs no AdModule instance; it only forwards to AdManager.init.
     */
    public static void init(AdInitParam param, Activity activity){
        AdManager.getInstance().init(param,activity);
    }

    /**
     * Uses every platform AdManager reports as supported; prepareVideoAd decides which placements
     * actually load.
     */
    public void prepareAllVideoAd(){
        prepareVideoAd(AdManager.getSupportAdPlatforms());
    }

    /**
     * Works in two passes: it maps each loc with a known ad_types value to its AdType, then for
     * each platform and loc it starts at most one preload per distinct ad_id. adIdCache is keyed
     * by ad_id alone. With platforms [A, B] and loc L1 using ad_id X on both, only A's preload
     * starts. Only REWARD_VIDEO locs are preloaded here.
     */
    public void prepareVideoAd(String[] platformList){
        Map<String,Boolean> adIdCache = new HashMap<String,Boolean>();
        Map<String,AdType> adTypeCache = new HashMap<String,AdType>();
        // A loc whose ad_types is empty, or which AdManager maps to UNKNOWN, stays out of
        // adTypeCache and is never preloaded.
        for (Map.Entry<String,JSONObject> entry : ClassifyConfManager.getInstance().getTotalLocConfig().entrySet()){
            String adType = entry.getValue().optString("ad_types");
            if (adType != null && !adType.isEmpty()){
                AdType transformedAdType = AdManager.transformAdType(adType);
                if (transformedAdType != AdType.UNKNOWN) {
                    adTypeCache.put(entry.getKey(),transformedAdType);
                }
            }
        }

        // Platforms are walked in the given order, so earlier platforms claim a shared ad_id
        // first. Within one platform the loc order follows HashMap iteration and is not fixed.
        for (String platform : platformList){
            for (Map.Entry<String,AdType> adConfItem : adTypeCache.entrySet()){
                String loc = adConfItem.getKey();
                AdType adType = adConfItem.getValue();
                // A loc with no config for this platform is skipped for that platform only.
                JSONObject adConf = ClassifyConfManager.getInstance().getADConfig(loc, platform);
                if (adConf != null) {
                    String adId = adConf.optString("ad_id");
                    if (adId != null){
                        if(!adIdCache.containsKey(adId)){
                            adIdCache.put(adId, true);
                            // The ad_id was marked as seen before this switch, so a non-reward loc
                            // that shares an ad_id with a later reward loc stops that reward loc
                            // from being preloaded.
                            switch (adType) {
                                case REWARD_VIDEO:
                                    prepareRewardVideo(platform, loc);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The platforms array serves only as a null guard; the platform used comes from
     * randomLocPlatform. When the guard fails, no callback fires.
     */
    public void showSplashAd(String loc, final ISplashAdListener listener){
        String[] platforms = AdManager.getSupportAdPlatforms();
        if(platforms != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showSplashAd(platform, loc, listener);
        }
    }

    /**
     * Returns null when AdManager reports no platforms or makes no banner for the chosen platform.
     * This method calls none of the banner's load or show methods; the caller drives them.
     */
    public BannerAd createBanner(String loc, final IBannerAdListener listener){
        String[] platforms = AdManager.getSupportAdPlatforms();
        if(platforms != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            BannerAd ad = AdManager.getInstance().createBannerAd(platform, loc);
            if (ad == null){
                return null;
            }
            // The caller's listener is attached directly, unlike the interstitial and splash
            // paths, so it gets every event the banner raises, including load.
            ad.setListener(listener);
            return ad;
        }else{
            return null;
        }
    }

    /**
     * The delegate takes loc before platform, the reverse of the splash and video overloads.
     */
    public void showInteraction(String loc, final IInteractionAdListener listener){
        String[] platforms = AdManager.getSupportAdPlatforms();
        if (platforms != null){
            showInteraction(loc, ClassifyConfManager.getInstance().randomLocPlatform(loc), listener);
        }
    }

    /**
     * Shows the interstitial as soon as it loads. The caller's onAdLoaded is never called, because
     * the wrapper uses that event to show. Other events are forwarded only when listener is
     * non-null, and a missing ad is only logged, with no callback.
     */
    public void showInteraction(String loc, String platform, final IInteractionAdListener listener){
        InteractionAd ad = AdManager.getInstance().createInteractionAd(platform,loc);
        if (ad != null){
            ad.setListener(new IInteractionAdListener() {
                @Override
                public void onAdLoaded(InteractionAd interactionAd) {
                    interactionAd.showAd();
                }

                @Override
                public void onAdShow(InteractionAd interactionAd) {
                    if (listener != null){
                        listener.onAdShow(interactionAd);
                    }
                }

                @Override
                public void onAdClose(InteractionAd interactionAd) {
                    if (listener != null){
                        listener.onAdClose(interactionAd);
                    }
                }

                @Override
                public void onAdClick(InteractionAd interactionAd) {
                    if (listener != null){
                        listener.onAdClick(interactionAd);
                    }
                }

                @Override
                public void onError(InteractionAd interactionAd, int i, String s) {
                    if (listener != null){
                        listener.onError(interactionAd,i,s);
                    }
                }
            });
            ad.loadAd(0,0);
        }else{
            Log.i("LWSDK","loc 对应的插屏广告不存在");
        }
    }

    /**
     * Same platform choice and null returns as createBanner. The listener is attached directly,
     * and the caller owns loading and showing.
     */
    public FeedAd createFeed(String loc, final IFeedAdListener listener){
        String[] platforms = AdManager.getSupportAdPlatforms();
        if(platforms != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            FeedAd ad = AdManager.getInstance().createFeedAd(platform,loc);
            if (ad == null){
                return null;
            }
            ad.setListener(listener);
            return ad;
        }else{
            return null;
        }
    }

    /**
     * Splash ads are never cached: each call creates and loads a new ad and shows it from
     * onAdLoaded. The caller's onAdLoaded is not called, and a null ad ends the call with no
     * callback.
     */
    public void showSplashAd(String platform, String loc, final ISplashAdListener listener){
        SplashAd ad = AdManager.getInstance().createSplashAd(platform,loc);
        if (ad != null) {
            ad.setListener(new ISplashAdListener() {
                @Override
                public void onAdLoaded(SplashAd ad) {
                    ad.showAd();
                }

                @Override
                public void onAdShow(SplashAd ad) {
                    if (listener != null) {
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdClose(SplashAd ad) {
                    if (listener != null) {
                        listener.onAdClose(ad);
                    }
                }

                @Override
                public void onAdClick(SplashAd ad) {
                    if (listener != null) {
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onError(SplashAd ad, int errCode, String errMsg) {
                    if (listener != null) {
                        listener.onError(ad,errCode,errMsg);
                    }
                }
            });
            ad.loadAd();
        }
    }


    /**
     * Picks a random platform for loc. No callback fires when AdManager reports no platforms.
     */
    public void showFullscreenVideo(String loc,final IFullScreenVideoAdListener listener){
        String[] platforms = AdManager.getSupportAdPlatforms();
        if (platforms != null) {
            showFullscreenVideo(ClassifyConfManager.getInstance().randomLocPlatform(loc), loc, listener);
        }
    }

    public void showFullscreenVideo(String platform, String loc, final IFullScreenVideoAdListener listener){
        // Each top-level request gets a new empty failed-platform list, so failover state never
        // carries over between separate requests.
        innerShowFullscreenVideo(platform,loc,listener,new ArrayList<String>());
    }

    /**
     * Serves a preloaded ad when one is queued for this platform and the loc's ad_id. Otherwise it
     * loads a new ad and shows it on load. errorPlatforms is shared by the whole retry chain and
     * grows by one per failed platform. If this platform has no config for loc, or AdManager makes no
     * ad for it, it returns with no callback, which also ends a retry chain silently.
     */
    private void innerShowFullscreenVideo(String platform, String loc, IFullScreenVideoAdListener listener,List<String> errorPlatforms){
        JSONObject adConf = ClassifyConfManager.getInstance().getADConfig(loc, platform);
        if (adConf == null){
            return;
        }
        String adId = adConf.optString("ad_id");
        if (adId == null){
            return;
        }
        Queue<FullScreenVideoAd> adQueue = null;
        // The lookup goes by platform, then by the config's ad_id. Preloads store ads under the
        // backend's ad.adId, so a queued ad is found only when that string equals this config's
        // ad_id.
        if (fullscreenAdCache.containsKey(platform)) {
            if(Objects.requireNonNull(fullscreenAdCache.get(platform)).containsKey(adId)) {
                adQueue = Objects.requireNonNull(Objects.requireNonNull(fullscreenAdCache.get(platform)).get(adId));
            }
        }
        // An empty queue is treated like a missing one and falls through to a fresh load.
        if (adQueue != null && !adQueue.isEmpty()){
            // The ad is taken off the queue before it is shown, so the next request gets the next
            // queued ad.
            FullScreenVideoAd ad = adQueue.remove();
            ad.setListener(new IFullScreenVideoAdListener() {
                // This ad already loaded during the preload, so the event is ignored.
                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                }

                @Override
                public void onAdShow(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdClose(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClose(ad);
                    }
                    // Each closed cached ad schedules exactly one replacement preload after
                    // RELOAD_DELAY, run on the Timer's background thread.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            prepareFullscreenVideo(platform,loc);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task,RELOAD_DELAY);
                }

                @Override
                public void onAdClick(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdSkip(ad);
                    }
                }

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdComplete(ad);
                    }
                }

                // An error from a queued ad is only reported. Unlike a fresh load, it triggers no
                // failover and no replacement preload.
                @Override
                public void onError(FullScreenVideoAd ad, int errCode, String errMsg) {
                    if (listener!=null){
                        listener.onError(ad,errCode,errMsg);
                    }
                }
            });
            // Loc becomes the requesting loc, which can differ from the loc the ad was preloaded
            // for when two locs share an ad_id on one platform.
            ad.setLoc(loc);
            ad.showAd();
        }else {
            FullScreenVideoAd ad =  AdManager.getInstance().createFullScreenVideoAd(platform, loc);
            if (ad == null){
                return;
            }
            ad.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                    // Fresh ads show the moment they load, so the caller's onAdLoaded is not
                    // called on this path either.
                    ad.showAd();
                }

                @Override
                public void onAdShow(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdClose(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClose(ad);
                    }
                    // The refill happens when no queue exists yet for this platform and ad_id, or
                    // when it is empty. The queue is created by the first successful preload.
                    try {
                        // A missing platform entry and a missing ad_id both give null here, so the
                        // preload is scheduled. Any exception from the lookup is printed and
                        // swallowed.
                        Queue<FullScreenVideoAd> queue = fullscreenAdCache.containsKey(platform) ? fullscreenAdCache.get(platform).get(adId) : null;
                        if(queue == null || queue.isEmpty()) {
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    prepareFullscreenVideo(platform,loc);
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task,RELOAD_DELAY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClick(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdSkip(ad);
                    }
                }

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {
                    if (listener!=null){
                        listener.onAdComplete(ad);
                    }
                }

                @Override
                public void onError(FullScreenVideoAd ad, int errCode, final String errMsg) {
                    if (listener!=null){
                        listener.onError(ad,errCode,errMsg);
                    }
                    /* --------失败后换用其他支持该类型且未失败过的平台------ */
                    errorPlatforms.add(platform);
                    // Example: supported platforms [A, B, C] all list FULLSCREEN_VIDEO and A
                    // fails. errorPlatforms becomes [A], the candidates are [B, C], and B is
                    // tried. If B fails, C is tried. After C fails, the candidate list is empty
                    // and the chain stops.
                    List<String> reloadPlatforms = new ArrayList<String>();
                    String[] platforms = AdManager.getSupportAdPlatforms();
                    // Candidates follow the order of the support list, not a random pick. Any
                    // platform whose backend ability includes FULLSCREEN_VIDEO qualifies, whether
                    // or not it has config for loc.
                    for(int i=0;i<platforms.length;i++){
                        String candidate = platforms[i];
                        IAdBackend backend = AdManager.getInstance().getAdBackend(candidate);
                        AdType[] ads = backend.getBackendAbility();
                        if(ArrayHelper.ArrayContain(ads,AdType.FULLSCREEN_VIDEO)) {
                            reloadPlatforms.add(candidate);
                        }
                    }
                    // Removing a platform that is not a candidate, such as a starting platform
                    // outside the support list, changes nothing.
                    for(String errorPlatform:errorPlatforms){
                        reloadPlatforms.remove(errorPlatform);
                    }
                    if(!reloadPlatforms.isEmpty()) {
                        // The recursive call reuses loc, listener and errorPlatforms, and checks
                        // the new platform's queue first, so an ad already queued there is shown
                        // without loading.
                        innerShowFullscreenVideo(reloadPlatforms.get(0), loc, listener,errorPlatforms);
                    }
                }
            });
            ad.loadAd();
        }
    }

    /**
     * Same platform choice and null guard as showFullscreenVideo.
     */
    public void showRewardVideo(String loc, final IRewardVideoAdListener listener){
        String[] platforms = AdManager.getSupportAdPlatforms();
        if(platforms != null) {
            showRewardVideo(ClassifyConfManager.getInstance().randomLocPlatform(loc),loc,listener);
        }
    }
    public void showRewardVideo(String platform, String loc, final IRewardVideoAdListener listener){
        // Each request starts with a new failed-platform list, as on the fullscreen path.
        innerShowRewardVideo(platform,loc,listener,new ArrayList<String>());
    }

    /**
     * Holds loaded, unshown reward ads, keyed by platform and then by the ad's own adId. Each
     * queue is a FIFO ArrayDeque, filled by prepareRewardVideo and drained by
     * innerShowRewardVideo.
     */
    private final HashMap<String, HashMap<String, Queue<RewardVideoAd>>> rewardAdCache = new HashMap<String, HashMap<String, Queue<RewardVideoAd>>>();
    /**
     * Same layout for fullscreen ads. Only prepareFullscreenVideo fills it, and that runs only
     * after a fullscreen ad closes or a fullscreen preload fails, so the first fullscreen request
     * always loads a fresh ad.
     */
    private final HashMap<String, HashMap<String, Queue<FullScreenVideoAd>>> fullscreenAdCache = new HashMap<String, HashMap<String, Queue<FullScreenVideoAd>>>();

    /**
     * Reward counterpart of innerShowFullscreenVideo, with the same cache and failover rules. A
     * freshly loaded ad refills only a queue that prepareVideoAd has created.
     */
    private void innerShowRewardVideo(String platform,String loc, final IRewardVideoAdListener listener,List<String> errorPlatforms){
        JSONObject adConf = ClassifyConfManager.getInstance().getADConfig(loc, platform);
        if (adConf == null){
            return;//没有找到对应的广告配置，也不知道干啥
        }
        // Declared final so the close handler below can use it for the queue check.
        final String adId = adConf.optString("ad_id");
        if (adId == null){
            return;//没有找到对应的广告平台id，也不知道干啥
        }
        Queue<RewardVideoAd> adQueue = null;
        if (rewardAdCache.containsKey(platform)) {
            if(Objects.requireNonNull(rewardAdCache.get(platform)).containsKey(adId)) {
                adQueue = Objects.requireNonNull(Objects.requireNonNull(rewardAdCache.get(platform)).get(adId));
            }
        }
        if (adQueue != null && !adQueue.isEmpty()){
            // Removed before showing, and loc is overwritten with the requesting loc, as on the
            // fullscreen path.
            RewardVideoAd ad = adQueue.remove();
            ad.setLoc(loc);
            ad.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdLoaded(RewardVideoAd ad) {
                }

                @Override
                public void onAdShow(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean verify) {
                    if (listener!=null){
                        listener.onAdVerify(ad,verify);
                    }
                }

                @Override
                public void onAdClose(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClose(ad);
                    }
                    // One replacement preload per closed cached ad, after RELOAD_DELAY.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            prepareRewardVideo(platform,loc);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task,RELOAD_DELAY);
                }

                @Override
                public void onAdClick(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdComplete(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdComplete(ad);
                    }
                }

                // A queued ad's error is only reported, with no failover and no replacement
                // preload.
                @Override
                public void onError(RewardVideoAd ad, int errCode, String errMsg) {
                    if (listener!=null){
                        listener.onError(ad,errCode,errMsg);
                    }
                }
            });
            ad.showAd();
        }else{
            // Nothing queued: a fresh ad is loaded and shown from onAdLoaded.
            RewardVideoAd ad = AdManager.getInstance().createRewardVideoAd(platform,loc);
            if (ad == null){
                return;
            }
            ad.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdLoaded(RewardVideoAd ad) {
                    ad.showAd();
                }

                @Override
                public void onAdShow(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean verify) {
                    if (listener!=null){
                        listener.onAdVerify(ad,verify);
                    }
                }

                @Override
                public void onAdClose(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClose(ad);
                    }
                    // Unlike fullscreen, nothing is scheduled when no queue exists yet for this
                    // platform and ad_id. prepareVideoAd creates it.
                    try {
                        // When rewardAdCache has no entry for the platform or the ad_id,
                        // requireNonNull throws NullPointerException and the catch prints it. Only
                        // a queue that exists and is empty schedules the refill.
                        if(Objects.requireNonNull(Objects.requireNonNull(rewardAdCache.get(platform)).get(adId)).isEmpty()) {
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    prepareRewardVideo(platform,loc);
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task,RELOAD_DELAY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClick(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdComplete(RewardVideoAd ad) {
                    if (listener!=null){
                        listener.onAdComplete(ad);
                    }
                }

                // Failover works as on the fullscreen path, but candidates must support
                // REWARD_VIDEO. Each failed platform also gives the caller's listener one onError.
                @Override
                public void onError(RewardVideoAd ad, int errCode, String errMsg) {
                    if (listener!=null){
                        listener.onError(ad,errCode,errMsg);
                    }
                    /* --------失败后换用其他支持该类型且未失败过的平台------ */

                    errorPlatforms.add(platform);
                    List<String> reloadPlatforms = new ArrayList<String>();
                    String[] platforms = AdManager.getSupportAdPlatforms();
                    for(int i=0;i<platforms.length;i++){
                        String candidate = platforms[i];
                        IAdBackend backend = AdManager.getInstance().getAdBackend(candidate);
                        AdType[] ads = backend.getBackendAbility();
                        // Platforms whose backend lacks REWARD_VIDEO are never retried, even when
                        // they have config for loc.
                        if(ArrayHelper.ArrayContain(ads,AdType.REWARD_VIDEO)) {
                            reloadPlatforms.add(candidate);
                        }
                    }
                    for(String errorPlatform:errorPlatforms){
                        reloadPlatforms.remove(errorPlatform);
                    }
                    if(!reloadPlatforms.isEmpty()) {
                        innerShowRewardVideo(reloadPlatforms.get(0), loc, listener, errorPlatforms);
                    }
                }
            });
            ad.loadAd();
        }
    }

    /**
     * Loads one fullscreen ad in the background and queues it once loaded; nothing is shown. It
     * runs only from close handlers and from its own retry, never from prepareVideoAd.
     */
    private void prepareFullscreenVideo(String platform, String loc){
        Log.i("LWSDK:","全屏视频缓冲开始"+loc);
        final FullScreenVideoAd ad = AdManager.getInstance().createFullScreenVideoAd(platform,loc);
        if (ad != null) {
            ad.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                    // Any successful fullscreen preload empties the whole error map, not only
                    // entries for this platform.
                    if(getInstance().fullScreenAdErrorList != null) {
                        getInstance().fullScreenAdErrorList.clear();
                    }
                    // The platform map and the queue are created on first success. The queue key
                    // is the ad's adId as set by the backend, not the config's ad_id.
                    if(!fullscreenAdCache.containsKey(platform)){
                        fullscreenAdCache.put(platform,new HashMap<String, Queue<FullScreenVideoAd>>());
                    }
                    if(!Objects.requireNonNull(fullscreenAdCache.get(platform)).containsKey(ad.adId)) {
                        Objects.requireNonNull(fullscreenAdCache.get(platform)).put(ad.adId, new ArrayDeque<FullScreenVideoAd>());
                    }
                    Objects.requireNonNull(Objects.requireNonNull(fullscreenAdCache.get(platform)).get(ad.adId)).add(ad); // 一定不为空
                    Log.d("LWSDK","全屏视频缓冲完成: " + platform+" adId: "+ad.adId);
                }

                // A preloaded ad ignores events until it is served; innerShowFullscreenVideo
                // replaces this listener before showing.
                @Override
                public void onAdShow(FullScreenVideoAd ad) {
                }

                @Override
                public void onAdClick(FullScreenVideoAd ad) {
                }

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {
                }

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {
                }

                @Override
                public void onAdClose(FullScreenVideoAd ad) {
                }

                // There is no retry limit: each failure logs the message and schedules another
                // attempt 5000 ms (1000*5) later on a new Timer, so a platform that keeps failing
                // is retried without end.
                @Override
                public void onError(FullScreenVideoAd ad, int errCode, String errMsg) {
                    Log.e("LWSDK",errMsg);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            prepareFullscreenVideo(platform,loc);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task,1000*5);
                }
            });

            ad.loadAd();
        }
    }

    /**
     * Reward counterpart of prepareFullscreenVideo. It is called from prepareVideoAd and from
     * reward close handlers, and adds one ad to rewardAdCache per successful load.
     */
    private void prepareRewardVideo(String platform, String loc){
        final RewardVideoAd ad = AdManager.getInstance().createRewardVideoAd(platform,loc);
        if (ad != null) {
            ad.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdLoaded(RewardVideoAd ad) {
                    // Any success clears the whole reward error map.
                    if(getInstance().rewardAdErrorList!=null) {
                        getInstance().rewardAdErrorList.clear();
                    }
                    if(!rewardAdCache.containsKey(platform)){
                        rewardAdCache.put(platform,new HashMap<String, Queue<RewardVideoAd>>());
                    }
                    if(!Objects.requireNonNull(rewardAdCache.get(platform)).containsKey(ad.adId)) {
                        Objects.requireNonNull(rewardAdCache.get(platform)).put(ad.adId, new ArrayDeque<RewardVideoAd>());
                    }
                    Objects.requireNonNull(Objects.requireNonNull(rewardAdCache.get(platform)).get(ad.adId)).add(ad); // 一定不为空
                    Log.d("LWSDK","激励视频缓冲完成: " + platform+" adId: "+ad.adId);
                }

                // Events before serving are ignored; the serving path sets its own listener.
                @Override
                public void onAdShow(RewardVideoAd ad) {

                }

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean result) {
                }

                @Override
                public void onAdClick(RewardVideoAd ad) {
                }

                @Override
                public void onAdComplete(RewardVideoAd ad) {
                }

                @Override
                public void onAdClose(RewardVideoAd ad) {
                }

                // Retries every 5000 ms with no limit, as on the fullscreen path.
                @Override
                public void onError(RewardVideoAd ad, int errCode, String errMsg) {
                    Log.e("LWSDK",errMsg);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            prepareRewardVideo(platform,loc);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task,1000*5);
                }
            });

            // The ad is queued only from onAdLoaded, so a show request that arrives before that
            // event finds no cached ad and loads a fresh one.
            ad.loadAd();
        }
    }
}
