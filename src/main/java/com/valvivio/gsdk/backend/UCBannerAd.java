/*
 * Shows a UC banner inside a RelativeLayout that loadAd adds to AdManager's express container and
 * keeps hidden until showAd. loadAd resets the per-load flags and hands the view to the NGA SDK.
 * The listener's onReadyAd stores the controller and sets isReady, and showAd requires both. Apply
 * reports send 1 from onReadyAd and 0 from onErrorAd, and their replies fill server_eid. A finish
 * report with the click flag and shown seconds is sent by hideAd or onCloseAd, whichever runs
 * first. After an error that report is skipped, and a finish report with code 1000 follows a
 * successful apply report instead.
 */
package com.valvivio.gsdk.backend;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UCBannerAd extends BannerAd {
    /**
     * Set only in onReadyAd and cleared by hideAd. showAd calls showAd on it only when it is
     * non-null.
     */
    private NGABannerController mController = null;
    private NGABannerProperties mProperties = null;

    private RelativeLayout mBannerView;
    private boolean isReady = false;
    /**
     * Seconds since the epoch when showAd last ran. loadAd zeroes it so hideAd can tell that the
     * banner was never shown.
     */
    private long mStartTime = 0;
    private boolean mClick = false;
    private boolean mError = false;
    private boolean mFinishReported = false;
    /**
     * Seconds since the epoch when loadAd started, sent as the request time in every apply report
     * of this load.
     */
    private long applyTime = 0;
    /**
     * Filled from the reply to an apply report and attached to finish reports. loadAd does not
     * reset it, so until the reply arrives it holds the value from an earlier load, or empty at
     * first.
     */
    private String server_eid = "";

    @Override
    public void loadAd(float width, float height) {

        // Per-load state is reset before the request so flags from a previous load cannot leak
        // into this load's reports.
        applyTime = System.currentTimeMillis()/1000;
        mStartTime = 0;
        mClick = false;
        mError = false;
        mFinishReported = false;
        final Activity activity = AdManager.getInstance().getActivity();

        mBannerView = new RelativeLayout(activity);

        // In landscape the banner is bottom-centred by gravity. In portrait it gets plain params,
        // and showAd places it with setX/setY instead.
        if (AdManager.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Float sizes are rounded to whole pixels, e.g. 320.4 by 49.6 becomes 320 by 50.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(width), Math.round(height));
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            mBannerView.setLayoutParams(params);
        } else {
            mBannerView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width), Math.round(height)));
        }
        if (mBannerView.getParent() == null) {
            AdManager.getInstance().getExpressContainer().addView(mBannerView);
        }

        NGABannerListener mBannerListener = new NGABannerListener() {
            @Override
            public void onShowAd() {
                if (UCBannerAd.this.listener != null) {
                    UCBannerAd.this.listener.onAdShow(UCBannerAd.this);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
            }
            @Override
            public void onClickAd() {
                // Becomes the 1/0 click value in the finish report. loadAd resets it, so it holds
                // for one load.
                mClick = true;
                if (UCBannerAd.this.listener != null) {
                    UCBannerAd.this.listener.onAdClick(UCBannerAd.this);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
            }

            @Override
            public void onCloseAd() {
                if (UCBannerAd.this.listener != null) {
                    UCBannerAd.this.listener.onAdClose(UCBannerAd.this);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
                // Skipped after a load error. hideAd sends the same kind of report, so whichever
                // of the two comes first reports once for this load.
                if (!mError && !mFinishReported) {
                    mFinishReported = true;
                    long endTime = System.currentTimeMillis()/1000;
                    // Whole seconds from showAd, e.g. a close at 1010 after a show at 1000 gives
                    // 10.0. The same value is sent in both duration fields.
                    float adVideoTime = endTime - mStartTime;
                    JSONObject ext = new JSONObject();
                    BasicAPI.reportFinishAdVideo(loc, "uc_adnet", adId, "banner", mClick ? 1:0, adVideoTime, adVideoTime, server_eid,ext, new IAPICallListener() {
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
                Log.e("LWSDK", "Banner 加载失败, code:" + code + " desc: " + msg);
                // Set before any report so a later close or hideAd skips the normal finish report
                // for this load.
                mError = true;
              if (UCBannerAd.this.listener != null) {
                    UCBannerAd.this.listener.onError(UCBannerAd.this, code, msg);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code",code);
                    ext.put("error_msg",msg);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                // Apply report with result 0 and the error code and message in ext. The finish
                // report below runs only if this call succeeds, so a failed apply report leaves no
                // finish report for the error.
                BasicAPI.reportApplyResult(loc, "uc_adnet", adId, "banner", 0, applyTime, ext,new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                      if (apiResponse.data!=null) {
                            JSONObject data = apiResponse.data;
                            server_eid = data.optString("server_eid", "");
                      }
                        Log.i("LWSDK", "server_eid:" + server_eid);
                        // Error finish report: 1000 in the click slot and zero durations, reusing
                        // the ext that holds the error code and message.
                        BasicAPI.reportFinishAdVideo(loc, "uc_adnet", adId,"banner" ,1000, 0, 0,server_eid, ext, new IAPICallListener() {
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
                // The controller is only stored here. The banner stays GONE until showAd calls
                // showAd on it and makes the view visible.
                mController = (NGABannerController) t;
                isReady = true;
                Log.i("LWSDK", "Banner 加载完成");
                if (UCBannerAd.this.listener != null) {
                    UCBannerAd.this.listener.onAdLoaded(UCBannerAd.this);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }

                JSONObject ext = new JSONObject();
                // Apply report with result 1. Its reply sets the server_eid used by the later
                // finish report.
                BasicAPI.reportApplyResult(loc, "uc_adnet", adId, "banner", 1, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        if (apiResponse.data!=null) {
                            JSONObject data = apiResponse.data;
                            server_eid = data.optString("server_eid", "");
                        }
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

        // The SDK is given mBannerView to render into, and that view was already attached to the
        // container above.
        mProperties = new NGABannerProperties(activity, LWSDK.getAppID(), adId, mBannerView);
        mProperties.setListener(mBannerListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);

        // Hidden on the UI thread right after the request, so the attached view takes no space or
        // input until showAd makes it visible.
        activity.runOnUiThread(() -> mBannerView.setVisibility(View.GONE));
    }


    @Override
    public void showAd(float x, float y) {
        final Activity activity = AdManager.getInstance().getActivity();
        // The clock starts before the readiness check, so a showAd call that does nothing still
        // sets the start time that hideAd uses.
        mStartTime = System.currentTimeMillis()/1000;
        if (mBannerView != null && isReady) {
            activity.runOnUiThread(() -> {
                // Only portrait moves the view. Landscape keeps the bottom-centre gravity from
                // loadAd and ignores x and y.
                if (AdManager.getInstance().getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    mBannerView.setX(x);
                    mBannerView.setY(y);
                }
                if (mController != null) {
                    mController.showAd();
                }

                mBannerView.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void hideAd() {
        // Removal is posted to the UI thread, while the report and controller teardown below run
        // straight away on the calling thread.
        AdManager.getInstance().getActivity().runOnUiThread(() -> {
            if (mBannerView != null && mBannerView.getParent() != null) {
                AdManager.getInstance().getExpressContainer().removeView(mBannerView);
            }

        });

        if (!mError && !mFinishReported) {
            mFinishReported = true;
            long endTime = System.currentTimeMillis()/1000;
            // Zero when hidden before any showAd since the load.
            float adVideoTime = mStartTime == 0 ? 0 : endTime - mStartTime;
            JSONObject ext = new JSONObject();
            BasicAPI.reportFinishAdVideo(loc, "uc_adnet", adId,"banner", mClick ? 1:0, adVideoTime, adVideoTime, server_eid,ext, new IAPICallListener() {
                @Override
                public void onSuccess(APIResponse apiResponse) {
                    Log.i("LWSDK", "广告结果上报成功");
                }

                @Override
                public void onFail(int status, String msg) {

                }
            });
        }

        // The controller is dropped after closing, and showAd stays off. Only a new loadAd sets
        // another one.
        if (null != mController) {
            mController.closeAd();
            mController = null;
        }
        isReady = false;
    }

    @Override
    public void releaseAd() {
    }

}
