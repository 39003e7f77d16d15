/*
 * Shows an NGA SDK splash ad inside a full-size FrameLayout that loadAd adds to the AdManager
 * express container and hands to NGAWelcomeProperties. The show and click callbacks only record
 * the start time and the click flag. The apply and finish reports are both sent when the ad
 * closes, either when the countdown tick reaches zero or in onCloseAd. They are chained so the
 * finish report carries the server_eid returned by the apply report. Errors hide the container,
 * pass the error to the listener, and send a failure apply report followed by a finish report.
 */
package com.valvivio.gsdk.backend;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.SplashAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash ad drawn by the NGA SDK into its own FrameLayout on the express container. The countdown
 * reaching zero and onCloseAd both close it, and isClosed makes sure the close handling runs only
 * once.
 */
public class UCSplashAd extends SplashAd {
    private NGAWelcomeProperties mProperties = null;
    /**
     * A new container is created on each loadAd. hideAd removes it from the express container but
     * keeps the reference, so later hideAd calls repeat the removal.
     */
    public FrameLayout splashContainer = null;

    /**
     * Epoch seconds set in onShowAd. Both close paths subtract it from the close time.
     */
    private long mStartTime = 0L;
    private boolean mClick = false;
    private boolean mError = false;

    private long applyTime = 0L;
    private String server_eid = "";
    /**
     * Set only by hideAd and checked by both close paths. loadAd does not reset it.
     */
    private boolean isClosed = false;


    @Override
    public void loadAd() {
        // Seconds since the epoch. It is sent unchanged with the apply report, even though that
        // report goes out only at close.
        applyTime = System.currentTimeMillis()/1000L;
        Activity activity = AdManager.getInstance().getActivity();
        // Built from the application context rather than the activity itself.
        this.splashContainer = new FrameLayout(activity.getApplicationContext());

        // The container must be attached before the properties below take it, and MATCH_PARENT
        // makes it fill the express container.
        AdManager.getInstance().getExpressContainer().addView(this.splashContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        NGAWelcomeListener welcomeListener = new NGAWelcomeListener() {
            @Override
            public void onRequestAd() {

            }

            @Override
            public <T extends NGAdController> void onReadyAd(T t) {
                // No report is sent here; for splash, the success apply report waits until close.
                if (UCSplashAd.this.listener != null) {
                    UCSplashAd.this.listener.onAdLoaded(UCSplashAd.this);
                }

            }

            /**
             * 开屏广告倒计时
             * @param remain
             */
            @Override
            public void onTimeTickAd(long remain) {

                // remain is in milliseconds, and the long division truncates before Math.round. So
                // 999 gives 0 and closes the ad, while 1500 gives 1. The isClosed check stops later
                // ticks from closing it again.
                if(Math.round(remain/1000) == 0&&!UCSplashAd.this.isClosed){
                    // hideAd sets isClosed first, so a later onCloseAd or tick skips this block.
                    UCSplashAd.this.hideAd();

                    Log.i("LWSDK", "无剩余时间开屏关闭, Loc: " + UCSplashAd.this.loc);
                    if (UCSplashAd.this.listener != null) {
                        UCSplashAd.this.listener.onAdClose(UCSplashAd.this);
                    } else {
                        Log.e("LWSDK", "开屏listener为空");
                    }
                    if (!mError) {
                        // Started at 500 s and closed at 505 s gives 5, sent as both durations.
                        long duration = System.currentTimeMillis() / 1000L - mStartTime;
                        JSONObject ext = new JSONObject();

                        // The result 1 apply report goes out at close time and still carries the
                        // applyTime from loadAd.
                        BasicAPI.reportApplyResult(UCSplashAd.this.loc, "uc_adnet", UCSplashAd.this.adId, "splash", 1, applyTime, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {
                                if(response.data != null){
                                    UCSplashAd.this.server_eid = response.data.optString("server_eid", "");
                                }
                                Log.i("LWSDK","server_eid:"+UCSplashAd.this.server_eid);

                                // Runs only after the apply report succeeds, so server_eid is
                                // already set from its response. If the apply report fails, no
                                // finish report is sent.
                                BasicAPI.reportFinishAdVideo(UCSplashAd.this.loc, "uc_adnet", UCSplashAd.this.adId, "splash", mClick?1:0, duration, duration, server_eid, ext, new IAPICallListener() {
                                    @Override
                                    public void onSuccess(APIResponse mAPIResponse) {

                                        Log.i("LWSDK", "广告结果上报成功");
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
                }

            }

            @Override
            public void onShowAd() {
                mStartTime = System.currentTimeMillis() / 1000L;
            }

            @Override
            public void onClickAd() {
                // Read at close as 1 or 0. loadAd does not clear it.
                mClick = true;
            }

            @Override
            public void onCloseAd() {
                // Follows the same sequence as the countdown path: hide, tell the listener, then
                // send the chained apply and finish reports.
                if(!UCSplashAd.this.isClosed){
                    UCSplashAd.this.hideAd();

                    Log.i("LWSDK", "开屏关闭, Loc: " + UCSplashAd.this.loc);
                    if (UCSplashAd.this.listener != null) {
                        UCSplashAd.this.listener.onAdClose(UCSplashAd.this);
                    } else {
                        Log.e("LWSDK", "开屏listener为空");
                    }
                    if (!mError) {
                        // Elapsed seconds since onShowAd, computed before the asynchronous reports
                        // start.
                        long duration = System.currentTimeMillis() / 1000L - mStartTime;
                        JSONObject ext = new JSONObject();

                        // Same result 1 apply report as the tick path, with an empty ext.
                        BasicAPI.reportApplyResult(UCSplashAd.this.loc, "uc_adnet", UCSplashAd.this.adId, "splash", 1, applyTime, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {
                                if(response.data != null){
                                    UCSplashAd.this.server_eid = response.data.optString("server_eid", "");
                                }
                                Log.i("LWSDK","server_eid:"+UCSplashAd.this.server_eid);

                                BasicAPI.reportFinishAdVideo(UCSplashAd.this.loc, "uc_adnet", UCSplashAd.this.adId, "splash", mClick?1:0, duration, duration, server_eid, ext, new IAPICallListener() {
                                    @Override
                                    public void onSuccess(APIResponse mAPIResponse) {

                                        Log.i("LWSDK", "广告结果上报成功");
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
                }

            }

            @Override
            public void onErrorAd(int code, String desc) {
                // Hiding here also sets isClosed when the container exists, so close callbacks
                // after an error do nothing. Unlike the reward video, errors are reported here on
                // every occurrence.
                UCSplashAd.this.hideAd();
                Log.e("LWSDK", "开屏加载失败, code:" + code + " desc: " + desc);
                if (UCSplashAd.this.listener != null) {
                    UCSplashAd.this.listener.onError(UCSplashAd.this, code, desc);
                } else {
                    Log.e("LWSDK", "TopOn开屏listener为空");
                }
                //上报申请结果-上报广告错误
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code", code);
                    ext.put("error_msg", desc);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Result 0 with error_code and error_msg in ext. If put throws, ext is sent with
                // whatever fields were added.
                BasicAPI.reportApplyResult(UCSplashAd.this.loc, "uc_adnet", UCSplashAd.this.adId, "splash", 0, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if(response.data != null){
                            UCSplashAd.this.server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK","server_eid:"+UCSplashAd.this.server_eid);

                        // Chained after the apply report so the returned server_eid is used. It
                        // sends 1000 in the click position and zero durations.
                        BasicAPI.reportFinishAdVideo(UCSplashAd.this.loc, "uc_adnet", UCSplashAd.this.adId, "splash", 1000, 0, 0, server_eid, ext, new IAPICallListener() {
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
        // The splash container is passed in here, which is why loadAd creates and attaches it
        // first.
        mProperties = new NGAWelcomeProperties(activity, LWSDK.getAppID(),adId, this.splashContainer);
        mProperties.setListener(welcomeListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);
    }


    /**
     * Does nothing. Display depends on the container handed to the SDK in loadAd, not on this
     * call.
     */
    @Override
    public void showAd() {

    }

    @Override
    public void hideAd() {
        // isClosed is set only when a container exists, so calling this before loadAd leaves the
        // close paths open.
        if(this.splashContainer != null){
            // Setting the flag before removing the view stops any close callback that comes after
            // this point from reporting again.
            isClosed = true;
            AdManager.getInstance().getExpressContainer().removeView(this.splashContainer);
        }

    }

    /**
     * Does nothing. The only cleanup in this class is hideAd removing the container.
     */
    @Override
    public void releaseAd() {
    }
}
