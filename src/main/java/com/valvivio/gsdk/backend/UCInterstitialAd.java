/*
 * Loads an NGA insert ad for the interaction slot and passes SDK callbacks on to the InteractionAd
 * listener, reporting under the type "interstitial". loadAd resets applyTime and the click and
 * error flags, then requests the ad. onReadyAd stores the controller that showAd needs and sends
 * an apply report with result 1. onCloseAd cancels, closes and drops the controller, then sends a
 * finish report unless onErrorAd ran in this load. onErrorAd sends an apply report with result 0
 * and, once that succeeds, a finish report with code 1000.
 */
package com.valvivio.gsdk.backend;

import android.app.Activity;
import android.util.Log;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UCInterstitialAd extends InteractionAd {

    private NGAInsertProperties mProperties = null;
    /**
     * Set by onReadyAd and nulled by onCloseAd or releaseAd. showAd acts only while it is
     * non-null, so one successful load allows one close.
     */
    private NGAInsertController mController = null;

    /**
     * Seconds since the epoch from onShowAd. loadAd does not reset it.
     */
    private long mVideoStartTime = 0;
    private boolean mClick = false;
    private boolean mError = false;
    private long applyTime = 0;
    /**
     * Filled from apply-report replies and not reset by loadAd. The close report sends whatever
     * value is stored when it runs, which is empty at first.
     */
    private String server_eid = "";


    @Override
    public void loadAd(float width, float height) {

        applyTime = System.currentTimeMillis()/1000;
        mClick = false;
        mError = false;

        NGAInsertListener insertListener = new NGAInsertListener() {
            @Override
            public void onShowAd() {
                Log.i("LWSDK", "插屏广告展示, Loc: " + loc);
                // Start time that the close report measures from.
                mVideoStartTime = System.currentTimeMillis() / 1000;
                if (UCInterstitialAd.this.listener != null) {
                    UCInterstitialAd.this.listener.onAdShow(UCInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
            }

            @Override
            public void onClickAd() {
                Log.i("LWSDK", "插屏广告点击, Loc: " + loc);
                if (UCInterstitialAd.this.listener != null) {
                    UCInterstitialAd.this.listener.onAdClick(UCInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }

                // Set after the listener call. Each loadAd resets it, so it marks only the finish
                // report of this load.
                mClick = true;
            }

            @Override
            public void onCloseAd() {
                Log.i("LWSDK", "插屏广告关闭, Loc: " + loc);
                if (UCInterstitialAd.this.listener != null) {
                    UCInterstitialAd.this.listener.onAdClose(UCInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
                if (null != mController) {
                    mController.cancelAd();
                    mController.closeAd();
                    mController = null;
                }


                // Skipped after an error in this load. Duration is whole seconds from onShowAd,
                // e.g. 205 - 200 gives 5.0.
                if (!mError) {
                    long endTime = System.currentTimeMillis()/1000;
                    float adVideoTime = endTime - mVideoStartTime;

                    JSONObject ext = new JSONObject();
                    Log.i("LWSDK", "mVideoClick:" + mClick);
                    BasicAPI.reportFinishAdVideo(loc, "uc_adnet", adId,"interstitial" , mClick ? 1:0, adVideoTime,adVideoTime, server_eid,ext, new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse apiResponse) {
                            Log.i("LWSDK", "广告结果上报成功");
                        }

                        @Override
                        public void onFail(int status, String msg) {

                        }
                    });
                }
            }

            @Override
            public void onErrorAd(int code, String msg) {
                Log.e("LWSDK", "插屏广告加载失败, code:" + code  + "msg:" + msg);
                // Set first so the close path skips the normal finish report for this load.
                mError = true;
              if (UCInterstitialAd.this.listener != null) {
                    UCInterstitialAd.this.listener.onError(UCInterstitialAd.this, code, msg);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }

                // ext carries the error into both the apply report and the nested finish report.
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code",code);
                    ext.put("error_msg",msg);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                BasicAPI.reportApplyResult(loc, "uc_adnet", adId, "interstitial", 0, applyTime, ext,new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        if (apiResponse.data!=null) {
                            JSONObject data = apiResponse.data;
                            server_eid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + server_eid);
                        // Runs only after the apply report succeeds: 1000 in the click slot and
                        // zero durations.
                        BasicAPI.reportFinishAdVideo(loc, "uc_adnet", adId,"interstitial" ,1000, 0, 0,server_eid, ext, new IAPICallListener() {
                            @Override
                            public void onFail(int status, String msg) {

                            }

                            @Override
                            public void onSuccess(APIResponse apiResponse) {
                            }
                        });
                    }

                    @Override
                    public void onFail(int status, String msg) {

                    }
                });

            }

            @Override
            public <T extends NGAdController> void onReadyAd(T t) {
                // Unlike the other callbacks, a missing listener is not logged here.
                mController = (NGAInsertController) t;
                if (UCInterstitialAd.this.listener != null) {
                    UCInterstitialAd.this.listener.onAdLoaded(UCInterstitialAd.this);
                }

                JSONObject ext = new JSONObject();
                // Result 1 with an empty ext. The reply sets server_eid for the close report.
                BasicAPI.reportApplyResult(loc, "uc_adnet", adId, "interstitial", 1, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        if (apiResponse.data!=null) {
                            JSONObject data = apiResponse.data;
                            server_eid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "插屏广告server_eid:" + server_eid);
                    }

                    @Override
                    public void onFail(int status, String msg) {

                    }
                });
            }

            @Override
            public void onRequestAd() {

            }
        };

        final Activity activity = AdManager.getInstance().getActivity();


        mProperties = new NGAInsertProperties(activity, LWSDK.getAppID(), adId, null);
        mProperties.setListener(insertListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);
    }


    @Override
    public void showAd() {
        if (mController != null) {
            mController.showAd();
        }
    }

    @Override
    public void releaseAd() {
        // Same teardown as onCloseAd, but without listener calls or a finish report.
        if (null != mController) {
            mController.cancelAd();
            mController.closeAd();
            mController = null;
        }
    }
}
