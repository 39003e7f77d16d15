// Stand-in for the Umeng analytics agent, which no registry here serves. It only logs what the app
// hands it.
package com.umeng.analytics;

import android.util.Log;

public final class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "page collection mode " + mode);
    }
}
