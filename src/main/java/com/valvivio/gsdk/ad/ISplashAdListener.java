/*
 * Receives a splash ad's load, show, close, click and error events, each naming the ad.
 */
package com.valvivio.gsdk.ad;

public interface ISplashAdListener {
    void onAdLoaded(SplashAd ad);

    void onAdShow(SplashAd ad);

    void onAdClose(SplashAd ad);

    void onAdClick(SplashAd ad);

    void onError(SplashAd ad, int errCode, String errMsg);
}
