// Stand-in for the UC ad SDK's handle on a loaded banner (see NGASDK).
package cn.sirius.nga.properties;

public interface NGABannerController extends NGAdController {
    void showAd();

    void closeAd();
}
