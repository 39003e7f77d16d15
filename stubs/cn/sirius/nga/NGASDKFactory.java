// Stand-in for the UC ad SDK's entry point, which cannot be had here (see NGASDK).
package cn.sirius.nga;

public final class NGASDKFactory {
    private static final NGASDK sdk = new NGASDK();

    public static NGASDK getNGASDK() {
        return sdk;
    }
}
