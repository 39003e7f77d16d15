/*
 * Loads a full-screen NGA video with the activity from AdManager and passes each SDK callback on
 * to the FullScreenVideoAd listener. loadAd resets applyTime and the click and error flags, then
 * requests the ad. onReadyAd stores the controller that showAd and releaseAd use. onShowAd starts
 * the clock and onClickAd sets the click flag that the close report reads. onErrorAd marks the
 * load as failed. Unless that code is already marked in AdModule's shared fullScreenAdErrorList,
 * it then sends an apply report with result 0, followed by a finish report with code 1000.
 */
package com.valvivio.gsdk.backend;

import android.app.Activity;
import android.util.Log;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.AdModule;
import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen video over the NGA video ad, reported as ad type "video". Like UCRewardVideoAd it
 * reports the apply result once the ad is ready or has failed, and the viewing result on close.
 */
public class UCFullscreenVideoAd extends FullScreenVideoAd {
    /**
     * Set by onReadyAd. showAd and releaseAd act only when it is non-null.
     */
    private NGAVideoController mController = null;
    private NGAVideoProperties mProperties = null;
    /**
     * Seconds since the epoch set in onShowAd. loadAd does not reset it.
     */
    private long mVideoStartTime = 0L;
    private boolean mVideoClick = false;
    /**
     * True after onErrorAd in this load. It stops onCloseAd from sending the viewing report.
     */
    private boolean mVideoError = false;

    private long applyTime = 0L;
    /**
     * Set from apply-report replies and not reset by loadAd. A close before the reply arrives
     * sends the last stored value, which is empty at first.
     */
    private String server_eid = "";

    @Override
    public void loadAd() {
        // Whole seconds, sent as the request time in both the success and the error apply report.
        applyTime = System.currentTimeMillis() / 1000L;
        mVideoClick = false;
        mVideoError = false;
        Activity activity = AdManager.getInstance().getActivity();
        NGAVideoListener videoListener = new NGAVideoListener() {
            @Override
            public void onRequestAd() {
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T t) {
                mController = (NGAVideoController)t;

                if (UCFullscreenVideoAd.this.listener != null) {
                    UCFullscreenVideoAd.this.listener.onAdLoaded(UCFullscreenVideoAd.this);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
                //上报申请结果-成功
                JSONObject ext = new JSONObject();
                // Result 1 with an empty ext. The reply stores server_eid for the close report,
                // and a failed report is only logged.
                BasicAPI.reportApplyResult(UCFullscreenVideoAd.this.loc, "uc_adnet", UCFullscreenVideoAd.this.adId, "video", 1, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if(response.data != null){
                            UCFullscreenVideoAd.this.server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK","全屏视频server_eid:"+ UCFullscreenVideoAd.this.server_eid);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.i("LWSDK", "广告申请结果上报失败，code：" + code + "，msg：" + msg);
                    }
                });
            }

            @Override
            public void onShowAd() {
                Log.i("LWSDK", "全屏视频展示, Loc: " + UCFullscreenVideoAd.this.loc);
                // Start of the viewing time that onCloseAd measures from.
                mVideoStartTime = System.currentTimeMillis() / 1000L;
                if (UCFullscreenVideoAd.this.listener != null) {
                    UCFullscreenVideoAd.this.listener.onAdShow(UCFullscreenVideoAd.this);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
            }

            @Override
            public void onClickAd() {
                Log.i("LWSDK", "全屏视频点击, Loc: " + UCFullscreenVideoAd.this.loc);
                if (UCFullscreenVideoAd.this.listener != null) {
                    UCFullscreenVideoAd.this.listener.onAdClick(UCFullscreenVideoAd.this);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
                mVideoClick = true;
            }

            @Override
            public void onCloseAd() {
                Log.i("LWSDK", "全屏视频关闭, Loc: " + UCFullscreenVideoAd.this.loc);
                if (UCFullscreenVideoAd.this.listener != null) {
                    UCFullscreenVideoAd.this.listener.onAdClose(UCFullscreenVideoAd.this);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }

                if (mController != null) {
                    // Destroyed before the report, which needs only the stored times, the click
                    // flag and server_eid.
                    mController.destroyAd();
                }
                if (!mVideoError) {
                    // Whole seconds from onShowAd, e.g. 1030 - 1000 gives 30, sent as both
                    // duration values.
                    long duration = System.currentTimeMillis() / 1000L - mVideoStartTime;
                    JSONObject ext = new JSONObject();

                    BasicAPI.reportFinishAdVideo(UCFullscreenVideoAd.this.loc, "uc_adnet", UCFullscreenVideoAd.this.adId, "video", mVideoClick?1:0, duration, duration, server_eid, ext, new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse mAPIResponse) {
                            Log.i("LWSDK", "广告结果上报成功");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                        }
                    });
                }
            }

            @Override
            public void onErrorAd(int code, String desc) {
                Log.e("LWSDK", "全屏视频加载失败, code:" + code + " desc: " + desc);
                mVideoError = true;
                // The listener is told of every error. Only the server reports below are
                // deduplicated.
                if (UCFullscreenVideoAd.this.listener != null) {
                    UCFullscreenVideoAd.this.listener.onError(UCFullscreenVideoAd.this, code, desc);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }

                // Each error code is reported once until a fullscreen preload succeeds and clears
                // the shared AdModule map.
                if(AdModule.getInstance().fullScreenAdErrorList != null && AdModule.getInstance().fullScreenAdErrorList.get(code)!= null&& AdModule.getInstance().fullScreenAdErrorList.get(code)){
                    return;
                }

                // Marks the code as seen before sending. When the map is null, nothing is marked
                // and the check above never matches, so every error is reported.
                if (AdModule.getInstance().fullScreenAdErrorList != null) {
                    AdModule.getInstance().fullScreenAdErrorList.put(code, true);
                }
                //上报申请结果-上报广告错误
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code", code);
                    ext.put("error_msg", desc);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Apply result 0 with error_code and error_msg in ext. The finish report follows
                // only when this call succeeds.
                BasicAPI.reportApplyResult(UCFullscreenVideoAd.this.loc, "uc_adnet", UCFullscreenVideoAd.this.adId, "video", 0, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if(response.data != null){
                            UCFullscreenVideoAd.this.server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK","全屏视频server_eid:"+ UCFullscreenVideoAd.this.server_eid);

                        // Error finish report: 1000 in the click slot, zero durations and the same
                        // error ext.
                        BasicAPI.reportFinishAdVideo(UCFullscreenVideoAd.this.loc, "uc_adnet", UCFullscreenVideoAd.this.adId, "video", 1000, 0, 0, server_eid, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse mAPIResponse) {
                            }

                            @Override
                            public void onFail(int code, String msg) {
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
            }
        };
        mProperties = new NGAVideoProperties(activity, LWSDK.getAppID(),adId);
        mProperties.setListener(videoListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);
    }

    @Override
    public void showAd() {
        // Does nothing before onReadyAd has run, for example after a load that only reached
        // onErrorAd.
        if (mController != null) {
            mController.showAd();
        }
    }

    @Override
    public void releaseAd() {
        if (mController != null) {
            mController.destroyAd();
        }
    }
}
