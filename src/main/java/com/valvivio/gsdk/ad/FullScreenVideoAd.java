/*
 * Abstract full-screen video ad: subclasses load, show and release it, and this base class keeps
 * the platform, location key, ad id and listener they share. Unlike the feed ad, it takes no
 * position or size and declares no hide.
 */
package com.valvivio.gsdk.ad;

public abstract class FullScreenVideoAd {
    protected String platform;
    protected String loc;
    protected String adId;

    protected IFullScreenVideoAdListener listener;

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

    public void setListener(IFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

}
