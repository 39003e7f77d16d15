// Stand-in for a UC ad SDK banner ad request and the container it is shown in (see NGASDK).
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties extends NGAdProperties {
    public NGABannerProperties(Activity activity, String appId, String adId, ViewGroup container) {
        super(adId);
    }
}
