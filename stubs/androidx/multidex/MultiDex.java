// Stand-in for androidx.multidex, which is served only as an Android archive (AAR) that Maven does
// not put on the compile class path. Android 5 and later load every dex file of an APK themselves,
// so installing needs no work.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
