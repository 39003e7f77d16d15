// Stand-in for the Umeng analytics agent, which is served only as an Android archive (AAR) that
// Maven does not put on the compile class path, and whose classes fail the JVM's bytecode verifier
// under Robolectric. It only logs what the app hands it.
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
