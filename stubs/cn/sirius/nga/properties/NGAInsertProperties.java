// Stand-in for a UC ad SDK interstitial request; null leaves the drawing to the SDK (see NGASDK).
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAInsertProperties extends NGAdProperties {
    public NGAInsertProperties(Activity activity, String appId, String adId, ViewGroup container) {
        super(adId);
    }
}
