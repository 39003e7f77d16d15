// Stand-in for a UC ad SDK video ad request (see NGASDK).
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAdProperties {
    public NGAVideoProperties(Activity activity, String appId, String adId) {
        super(adId);
    }
}
