/*
 * Abstract splash ad: subclasses load, show, hide and release it, and this base class only stores
 * and returns the shared platform, location key, ad id and listener. Among the bases whose load
 * takes no arguments, it alone declares hide.
 */
package com.valvivio.gsdk.ad;

public abstract class SplashAd {
    protected String platform;
    protected String loc;
    protected String adId;
    protected ISplashAdListener listener;

    public void setListener(ISplashAdListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void releaseAd();

    public abstract void showAd();

    public abstract void hideAd();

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
