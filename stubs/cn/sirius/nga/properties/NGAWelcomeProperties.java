// Stand-in for a UC ad SDK welcome (splash) ad request and the container it is shown in (see NGASDK).
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAWelcomeProperties extends NGAdProperties {
    public NGAWelcomeProperties(Activity activity, String appId, String adId, ViewGroup container) {
        super(adId);
    }
}
