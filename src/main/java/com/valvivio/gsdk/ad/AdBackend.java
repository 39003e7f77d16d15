package com.valvivio.gsdk.ad;

/**
 * One ad platform. AdManager registers it under the platform name and asks it for ads by ad id and
 * loc.
 */
public abstract class AdBackend implements IAdBackend {
    public abstract void init(String appId, String appids);

    public abstract RewardVideoAd createRewardVideoAd(String adId, String loc);

    public abstract BannerAd createBannerAd(String adId, String loc);

    public abstract SplashAd createSplashAd(String adId, String loc);

    public abstract InteractionAd createInteractionAd(String adId, String loc);

    public abstract FeedAd createFeedAd(String adId, String loc);

    public abstract FullScreenVideoAd createFullScreenVideoAd(String adId, String loc);
}
