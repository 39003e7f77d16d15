// Stand-in for what every UC ad SDK request names: the ad id and the callbacks (see NGASDK).
package cn.sirius.nga.properties;

public abstract class NGAdProperties {
    private final String adId;
    private NGAdListener listener;

    protected NGAdProperties(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public NGAdListener getListener() {
        return listener;
    }

    public void setListener(NGAdListener listener) {
        this.listener = listener;
    }
}
