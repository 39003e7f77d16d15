/*
 * Receives an interaction ad's load, show, close, click and error events, each naming the ad.
 */
package com.valvivio.gsdk.ad;

public interface IInteractionAdListener {
    void onAdLoaded(InteractionAd ad);

    void onAdShow(InteractionAd ad);

    void onAdClose(InteractionAd ad);

    void onAdClick(InteractionAd ad);

    void onError(InteractionAd ad, int errCode, String errMsg);
}
