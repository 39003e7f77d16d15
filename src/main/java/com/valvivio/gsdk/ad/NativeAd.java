/*
 * Abstract native ad with the widest contract of these ad bases. Besides position-based load, show
 * and hide, subclasses implement autoLoad and a configuration init that takes seven options. The
 * shared platform, location key, ad id, size and listener live here and are only stored and
 * returned.
 */
package com.valvivio.gsdk.ad;

public abstract class NativeAd {
    protected String platform;
    protected String loc;
    protected String adId;
    protected float width;
    protected float height;
    protected INativeAdListener listener;

    public void setListener(INativeAdListener listener) {
        this.listener = listener;
    }

    public abstract void autoLoad();

    public abstract void loadAd(float position_x, float position_y);

    public abstract void releaseAd();

    public abstract void showAd(float x, float y);

    public abstract void hideAd();

    /**
     * Options are positional, two ints and five booleans in this order, so swapping same-typed
     * arguments still compiles but changes their meaning.
     */
    public abstract void init(int videoSoundEnable, boolean autoPlayMobileNetwork, boolean detailPage, boolean flag1, boolean flag2,
                              int closeBtnZoom, boolean videoPlayAuto);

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

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
