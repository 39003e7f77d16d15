/*
 * Abstract interaction ad whose load takes a width and height, with show and release left to
 * subclasses. The base class holds platform, ad id, location key, listener and size, and it is the
 * only ad base here that also returns its listener.
 */
package com.valvivio.gsdk.ad;

public abstract class InteractionAd {
    protected String platform;
    protected String adId;
    protected String loc;
    protected IInteractionAdListener listener;
    protected float width;
    protected float height;

    /**
     * The parameters share names with the size fields, but this declaration stores nothing.
     * getWidth and getHeight return only what a subclass assigns.
     */
    public abstract void loadAd(float width, float height);

    public abstract void releaseAd();

    public abstract void showAd();

    public IInteractionAdListener getListener() {
        return listener;
    }

    public void setListener(IInteractionAdListener listener) {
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

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
