/*
 * Receives a banner ad's load, show, close, click and error events, each naming the ad.
 */
package com.valvivio.gsdk.ad;

public interface IBannerAdListener {
    void onAdLoaded(BannerAd ad);

    void onAdShow(BannerAd ad);

    void onAdClose(BannerAd ad);

    void onAdClick(BannerAd ad);

    void onError(BannerAd ad, int errCode, String errMsg);
}
