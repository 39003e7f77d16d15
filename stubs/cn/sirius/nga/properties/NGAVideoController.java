// Stand-in for the UC ad SDK's handle on a loaded video ad (see NGASDK).
package cn.sirius.nga.properties;

public interface NGAVideoController extends NGAdController {
    void showAd();

    void destroyAd();
}
