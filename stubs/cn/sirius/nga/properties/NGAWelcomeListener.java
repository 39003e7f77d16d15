// Stand-in for the UC ad SDK's welcome (splash) ad callbacks, with its countdown (see NGASDK).
package cn.sirius.nga.properties;

public interface NGAWelcomeListener extends NGAdListener {
    void onTimeTickAd(long remain);
}
