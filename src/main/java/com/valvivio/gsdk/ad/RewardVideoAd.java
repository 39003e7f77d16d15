/*
 * Abstract reward video ad: subclasses load, show and release it without any position or size.
 * This base class keeps the shared platform, location key, ad id and reward listener.
 */
package com.valvivio.gsdk.ad;

public abstract class RewardVideoAd {
    protected String platform;
    protected String loc;
    protected String adId;
    protected IRewardVideoAdListener listener;

    public void setListener(IRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void releaseAd();

    public abstract void showAd();

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

}
