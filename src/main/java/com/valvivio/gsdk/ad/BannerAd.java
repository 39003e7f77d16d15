/*
 * Base type for banner ads. It holds the location tag, ad id, platform, listener and size, and
 * leaves loading, showing, hiding and releasing to each platform's subclass. AdModule.createBanner
 * attaches the caller's listener and returns the ad.
 */
package com.valvivio.gsdk.ad;

public abstract class BannerAd {
    /**
     * location 标记
     */
    protected String loc;
    /**
     * 广告id
     */
    protected String adId;
    /**
     * 广告回调
     */
    protected IBannerAdListener listener;
    /**
     * 广告宽度
     */
    protected float width;
    /**
     * 广告高度
     */
    protected float height;
    /**
     * 广告平台
     */
    protected String platform;

    /**
     * 注册回调
     * @param listener 回调
     */
    public void setListener(IBannerAdListener listener){
        this.listener = listener;
    }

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

    public abstract void loadAd(float width, float height);
    public abstract void showAd(float x, float y);
    public abstract void hideAd();
    public abstract void releaseAd();

    /**
     * Width and height have no setters here; only subclasses assign them, so until one does they
     * read as the float default 0.
     */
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
