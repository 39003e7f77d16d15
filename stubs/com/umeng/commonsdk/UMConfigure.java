// Stand-in for the Umeng analytics service's configuration entry point, which is served only as an
// Android archive (AAR) that Maven does not put on the compile class path, and whose classes fail
// the JVM's bytecode verifier under Robolectric. It only logs what the app hands it.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
