/*
 * Plugs the NGA ad SDK into the AdBackend contract. init starts the SDK with the activity held by
 * AdManager and only logs the outcome. Each create method then returns a new UC ad object that
 * holds just the ad id and placement loc, and nothing is requested until the caller calls loadAd
 * on it. Interaction ads are served by UCInterstitialAd, and feed requests get null.
 */
package com.valvivio.gsdk.backend;

import android.util.Log;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdBackend;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.AdType;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.ad.FeedAd;
import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.ad.SplashAd;

import java.util.HashMap;
import java.util.Map;

public class UCBackend extends AdBackend {
    private static HashMap<Integer, String> platformTranDict = null;

    @Override
    public AdType[] getBackendAbility(){
        return new AdType[]{
                AdType.BANNER, AdType.FEED, AdType.FULLSCREEN_VIDEO,
                AdType.INTERACTION, AdType.REWARD_VIDEO, AdType.SPLASH, AdType.NATIVE
        };
    }

    @Override
    public void init(String appId, String appids) {
        // The app id is read from LWSDK.getAppID(), so neither the appId nor the appids argument
        // of this method is used.
        NGASDK mAdSDK = NGASDKFactory.getNGASDK();
        Map<String,Object> params = new HashMap<>();
        params.put("appId", LWSDK.getAppID());
        params.put("debugMode", false);
        // Init reports back asynchronously and both callbacks only log. Nothing in this class
        // records whether it succeeded, so the create methods hand out ad objects either way.
        mAdSDK.init(AdManager.getInstance().getActivity(), params, new NGASDK.InitCallback() {
            @Override
            public void success() {
                Log.i("LWSDK", "uc 广告初始化成功");
            }

            @Override
            public void fail(Throwable throwable) { //初始化失败回调
                Log.i("LWSDK", "err:" + throwable.getMessage() + throwable.getLocalizedMessage());

            }
        });
    }
    @Override
    public RewardVideoAd createRewardVideoAd(String adId, String loc) {
        // Each call builds a new object, so two requests with the same adId get independent ads
        // with separate load state.
        UCRewardVideoAd rewardVideoAd = new UCRewardVideoAd();
        rewardVideoAd.setAdId(adId);
        rewardVideoAd.setLoc(loc);
        return rewardVideoAd;
    }

    @Override
    public BannerAd createBannerAd(String adId, String loc) {
        UCBannerAd bannerAd = new UCBannerAd();
        bannerAd.setAdId(adId);
        bannerAd.setLoc(loc);
        return bannerAd;
    }

    @Override
    public SplashAd createSplashAd(String adId, String loc) {
        UCSplashAd splashAd = new UCSplashAd();
        splashAd.setAdId(adId);
        splashAd.setLoc(loc);
        return splashAd;
    }

    @Override
    public InteractionAd createInteractionAd(String adId, String loc) {
        UCInterstitialAd interstitialAd = new UCInterstitialAd();
        interstitialAd.setAdId(adId);
        interstitialAd.setLoc(loc);
        return interstitialAd;
    }

    @Override
    public FeedAd createFeedAd(String adId, String loc) {
        // Returns null on every call, so a caller asking this backend for a feed ad gets no object
        // to load.
        return null;
    }

    @Override
    public FullScreenVideoAd createFullScreenVideoAd(String adId, String loc) {
        UCFullscreenVideoAd fullscreenVideoAd = new UCFullscreenVideoAd();
        fullscreenVideoAd.setAdId(adId);
        fullscreenVideoAd.setLoc(loc);
        return fullscreenVideoAd;
    }


}
