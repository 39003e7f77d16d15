/*
 * Receives a reward video ad's events; onAdVerify carries a boolean verify result, and onError an
 * error code and message.
 */
package com.valvivio.gsdk.ad;

public interface IRewardVideoAdListener {
    void onAdLoaded(RewardVideoAd ad);

    void onAdShow(RewardVideoAd ad);

    void onAdVerify(RewardVideoAd ad, boolean verify);

    void onAdClose(RewardVideoAd ad);

    void onAdClick(RewardVideoAd ad);

    void onAdComplete(RewardVideoAd ad);

    void onError(RewardVideoAd ad, int errCode, String errMsg);
}
