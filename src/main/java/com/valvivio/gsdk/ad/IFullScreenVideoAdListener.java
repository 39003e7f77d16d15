/*
 * Receives a full-screen video ad's events; besides load, show, close and click it has skip and
 * complete, and errors carry a code and message.
 */
package com.valvivio.gsdk.ad;

public interface IFullScreenVideoAdListener {
    void onAdLoaded(FullScreenVideoAd ad);

    void onAdShow(FullScreenVideoAd ad);

    void onAdClose(FullScreenVideoAd ad);

    void onAdClick(FullScreenVideoAd ad);

    void onAdSkip(FullScreenVideoAd ad);

    void onAdComplete(FullScreenVideoAd ad);

    void onError(FullScreenVideoAd ad, int errCode, String errMsg);
}
