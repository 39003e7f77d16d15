/*
 * Wraps an NGA SDK rewarded video behind the RewardVideoAd base class. loadAd builds
 * NGAVideoProperties from the app ID and adId and registers a listener whose callbacks pass load,
 * show, click, close and error events to the base listener and send reports through BasicAPI. A
 * successful load reports an apply result and keeps the returned server_eid, which the close
 * report later sends along with the click flag and the seconds watched. showAd and releaseAd act
 * on the controller handed over in onReadyAd, so both do nothing until a load succeeds. Each
 * loadAd resets the click and error flags.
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
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UCRewardVideoAd extends RewardVideoAd {
    /**
     * Assigned only in onReadyAd and never set back to null here.
     */
    private NGAVideoController mController = null;
    private NGAVideoProperties mProperties = null;
    /**
     * Epoch seconds taken in onShowAd and subtracted from the close time to get the watch
     * duration.
     */
    private long mVideoStartTime = 0L;
    private boolean mVideoClick = false;
    private boolean mVideoError = false;

    /**
     * Epoch seconds when loadAd began; both the success and failure apply reports send it.
     */
    private long applyTime = 0L;
    /**
     * Stays empty until an apply report succeeds with data; optString also yields an empty string
     * when the key is missing.
     */
    private String server_eid = "";

    @Override
    public void loadAd() {
        // Integer division drops milliseconds, so 1700000000999 ms becomes 1700000000 s.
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
                // The listener was registered on video properties, so the generic controller is
                // cast to the video controller that showAd needs.
                mController = (NGAVideoController)t;

                if (UCRewardVideoAd.this.listener != null) {
                    UCRewardVideoAd.this.listener.onAdLoaded(UCRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
                //上报申请结果-成功
                JSONObject ext = new JSONObject();

                // Result 1 marks a successful apply. It carries an empty ext, unlike the error
                // path, which adds the code and message.
                BasicAPI.reportApplyResult(UCRewardVideoAd.this.loc, "uc_adnet", UCRewardVideoAd.this.adId, "reward_video", 1, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if(response.data != null){
                            UCRewardVideoAd.this.server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK","激励视频server_eid:"+ UCRewardVideoAd.this.server_eid);
                    }

                    @Override
                    public void onFail(int code, String msg) {

                        Log.i("LWSDK", "广告申请结果上报失败，code：" + code + "，msg：" + msg);
                    }
                });

            }

            @Override
            public void onShowAd() {
                Log.i("LWSDK", "激励视频展示, Loc: " + UCRewardVideoAd.this.loc);
                mVideoStartTime = System.currentTimeMillis() / 1000L;
                if (UCRewardVideoAd.this.listener != null) {
                    UCRewardVideoAd.this.listener.onAdShow(UCRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
            }

            @Override
            public void onClickAd() {
                Log.i("LWSDK", "激励视频点击, Loc: " + UCRewardVideoAd.this.loc);
                if (UCRewardVideoAd.this.listener != null) {
                    UCRewardVideoAd.this.listener.onAdClick(UCRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
                //标记是否点击。
                mVideoClick = true;
            }

            @Override
            public void onCloseAd() {
                Log.i("LWSDK", "激励视频关闭, Loc: " + UCRewardVideoAd.this.loc);
                if (UCRewardVideoAd.this.listener != null) {
                    UCRewardVideoAd.this.listener.onAdClose(UCRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }


                // The controller is destroyed on every close before the finish report, so a new
                // loadAd is needed to show again.
                if (mController != null) {
                    mController.destroyAd();
                }
                // mVideoError is set only in onErrorAd and reset by loadAd. While it is set,
                // closing this instance sends no finish report.
                if (!mVideoError) {
                    // Shown at 1000 s and closed at 1030 s gives 30, which is passed as both
                    // duration arguments.
                    long duration = System.currentTimeMillis() / 1000L - mVideoStartTime;
                    JSONObject ext = new JSONObject();

                    BasicAPI.reportFinishAdVideo(UCRewardVideoAd.this.loc, "uc_adnet", UCRewardVideoAd.this.adId, "reward_video", mVideoClick?1:0, duration, duration, server_eid, ext, new IAPICallListener() {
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
                Log.e("LWSDK", "激励视频加载失败, code:" + code + " desc: " + desc);
                mVideoError = true;
                if (UCRewardVideoAd.this.listener != null) {
                    UCRewardVideoAd.this.listener.onError(UCRewardVideoAd.this, code, desc);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }

                // The AdModule list is shared, so only the first error of a given code is reported
                // across instances. mVideoError and the listener call above still run for repeats.
                // If the list is null, every error is reported.
                if(AdModule.getInstance().rewardAdErrorList != null && AdModule.getInstance().rewardAdErrorList.get(code)!= null&& AdModule.getInstance().rewardAdErrorList.get(code)){

                    return;
                }

                if (AdModule.getInstance().rewardAdErrorList != null) {
                    // Marks the code before the asynchronous report, so a repeat that arrives
                    // while it is in flight is already skipped.
                    AdModule.getInstance().rewardAdErrorList.put(code, true);
                }
                //上报申请结果-上报广告错误
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code", code);
                    ext.put("error_msg", desc);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Result 0 marks a failed apply. The finish report is sent only inside onSuccess,
                // so it carries the server_eid from this response, and no finish report goes out
                // if the apply report fails.
                BasicAPI.reportApplyResult(UCRewardVideoAd.this.loc, "uc_adnet", UCRewardVideoAd.this.adId, "reward_video", 0, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if(response.data != null){
                            UCRewardVideoAd.this.server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK","激励视频server_eid:"+ UCRewardVideoAd.this.server_eid);

                        // Sends 1000 where the close path sends the click flag, and zero for both
                        // durations.
                        BasicAPI.reportFinishAdVideo(UCRewardVideoAd.this.loc, "uc_adnet", UCRewardVideoAd.this.adId, "reward_video", 1000, 0, 0, server_eid, ext, new IAPICallListener() {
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
        // The listener is attached before loadAd, so callbacks fired by the load reach it.
        mProperties = new NGAVideoProperties(activity, LWSDK.getAppID(),adId);
        mProperties.setListener(videoListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);
    }

    @Override
    public void showAd() {
        // Without a controller from onReadyAd, the call is silently skipped.
        if (mController != null) {
            mController.showAd();
        }
    }

    @Override
    public void releaseAd() {
        // Destroys the controller but keeps the reference.
        if (mController != null) {
            mController.destroyAd();
        }
    }
}
