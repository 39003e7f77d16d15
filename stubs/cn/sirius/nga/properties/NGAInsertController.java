// Stand-in for the UC ad SDK's handle on a loaded interstitial (see NGASDK).
package cn.sirius.nga.properties;

public interface NGAInsertController extends NGAdController {
    void showAd();

    void cancelAd();

    void closeAd();
}
