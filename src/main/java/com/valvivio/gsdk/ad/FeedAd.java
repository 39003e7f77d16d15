/*
 * Defines what a feed ad placed at screen coordinates must do: subclasses implement loading,
 * showing, hiding and releasing it. This base class only stores and returns the shared platform,
 * location key, ad id, size and listener.
 */
package com.valvivio.gsdk.ad;

public abstract class FeedAd {
    protected String platform;
    protected String loc;
    protected String adId;
    protected float width;
    protected float height;

    protected IFeedAdListener listener;

    public void setListener(IFeedAdListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd(float position_x, float position_y);

    public abstract void releaseAd();

    public abstract void showAd(float position_x, float position_y);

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

    /**
     * Returns the width a subclass stored. Nothing in this class assigns it, so it reads 0 until a
     * subclass does.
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
