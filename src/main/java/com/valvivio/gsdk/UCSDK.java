/*
 * Bridges the game SDK library, UCGameSdk, using state held by LWSDK. init builds a ParamInfo from
 * LWSDK's game ID and the activity's current orientation, then posts initSdk to the UI thread.
 * exit posts the SDK's exit call the same way. eventReceiver handles SDK events by number: it logs
 * the init results and finishes the game activity on exit success.
 */
package com.valvivio.gsdk;

import android.os.Bundle;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import android.content.res.Configuration;

public class UCSDK {

    public static SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        // 初始化成功
        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.i("LWSDK", "uc 单机 SDK 初始化成功");
        }

        // 初始化失败
        @Subscribe(event = 2)
        private void onInitFailed(String errorString) {
            Log.i("LWSDK", "uc 单机 SDK 初始化失败：" + errorString);
        }

        // 退出成功
        @Subscribe(event = 15)
        private void onExitSucc() {
            // Returns early when no activity has been stored, so an exit event that arrives before
            // LWSDK.init does not throw.
            if (LWSDK.getGameActivity() == null) {
                return;
            }
            LWSDK.getGameActivity().finish();
        }

        // 退出取消
        @Subscribe(event = 16)
        private void onExitCanceled() {

        }

        // 支付失败
        @Subscribe(event = 8)
        private void onPayFailed(String errorString) {

        }

        // 支付成功
        @Subscribe(event = 7)
        private void onPaySucc(Bundle bundle) {

        }

    };

    /**
     * Needs LWSDK.init to have stored the activity, or the configuration lookup below throws. It
     * also needs the game ID to be set first.
     */
    public static void init() {
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(LWSDK.getGameID()); // 游戏id

        UCOrientation orientation;
        Configuration configuration = LWSDK.getGameActivity().getResources().getConfiguration();
        // Any orientation other than landscape, including an undefined one, is passed to the SDK
        // as portrait.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = UCOrientation.LANDSCAPE;//横屏
        } else {
            orientation = UCOrientation.PORTRAIT;//竖屏
        }
        gameParamInfo.setOrientation(orientation);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);

        // initSdk is posted to the UI thread, and any exception it throws is swallowed, so the
        // caller gets no failure signal from here.
        LWSDK.getGameActivity().runOnUiThread(() -> {
            try {
                UCGameSdk.defaultSdk().initSdk(LWSDK.getGameActivity(), sdkParams);
            } catch (Exception e) {

            }
        });
    }

    public static void exit() {
        if (LWSDK.getGameActivity() == null) {
            return;
        }
        LWSDK.getGameActivity().runOnUiThread(() -> {
            try {
                // Passes null as the second argument; the outcome is delivered through
                // eventReceiver's exit events.
                UCGameSdk.defaultSdk().exit(LWSDK.getGameActivity(), null);
            } catch (Exception e) {

            }
        });
    }

}
