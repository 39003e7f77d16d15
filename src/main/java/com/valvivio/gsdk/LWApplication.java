/*
 * Prepares the process at startup: multidex, and a separate WebView data directory for each
 * secondary process. It then reads an encrypted asset, decrypts it with a key built from the
 * package name and version code, and passes the IDs it finds to LWSDK before starting Umeng
 * analytics. It also registers itself for activity lifecycle callbacks. Resume, pause, stop and
 * destroy of LWSDK's game activity are forwarded to LWSDK, and UCSDK.eventReceiver is registered
 * with UCGameSdk on that activity's creation and unregistered on its destruction. Events from any
 * other activity are ignored.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import cn.uc.gamesdk.UCGameSdk;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.xxtea.XXTEA;

public class LWApplication extends Application implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Application.getProcessName exists only from API 28. From that level on, processes of one
        // app cannot share a WebView data directory, so each secondary process gets its own
        // suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                // 设置多进程的独立的 Webview
                WebView.setDataDirectorySuffix(processName);
            }
        }

        registerActivityLifecycleCallbacks(this);

        try {
            InputStream is = getAssets().open("gsdk_config.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line breaks and the lines are joined with no separator, so Base64
            // text spread over several lines becomes one string.
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            is.close();
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            // The key joins package name and version code with '|', e.g. "com.example.game|12", so
            // the asset only decrypts for that exact build.
            String key = packageInfo.packageName + "|" + packageInfo.versionCode;
            String configString = XXTEA.decryptBase64StringToString(builder.toString(), key);
            JSONObject configJsonObject = new JSONObject(configString);
            // A missing or empty value leaves the matching LWSDK setting as it was.
            if (configJsonObject.optString("umengAppID") != null && !configJsonObject.optString("umengAppID").isEmpty()) {
                LWSDK.setUmengAppID(configJsonObject.optString("umengAppID"));
            }
            // "home" is the Umeng channel when the config gives none.
            String channel = "home";
            if (configJsonObject.optString("channel") != null && !configJsonObject.optString("channel").isEmpty()) {
                channel = configJsonObject.optString("channel");
            }
            if (configJsonObject.optString("appID") != null && !configJsonObject.optString("appID").isEmpty()) {
                LWSDK.setAppID(configJsonObject.optString("appID"));
            }
            if (configJsonObject.optString("gameID") != null && !configJsonObject.optString("gameID").isEmpty()) {
                // Presence is checked as a string but the value is read as an int; optInt gives 0
                // for a non-numeric value.
                LWSDK.setGameID(configJsonObject.optInt("gameID"));
            }
            // Runs inside the same try block, so a missing asset, a failed decryption or bad JSON
            // skips Umeng initialisation entirely.
            UMConfigure.init(this, LWSDK.getUmengAppID(), channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Compares by reference; only the activity that LWSDK reports as the game activity
        // registers the UC event receiver.
        if (activity == LWSDK.getGameActivity()) {
            UCGameSdk.defaultSdk().registerSDKEventReceiver(UCSDK.eventReceiver);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == LWSDK.getGameActivity()) {
            LWSDK.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == LWSDK.getGameActivity()) {
            LWSDK.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == LWSDK.getGameActivity()) {
            LWSDK.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == LWSDK.getGameActivity()) {
            // Mirrors the registration in onActivityCreated, so the receiver is released with the
            // game activity.
            LWSDK.onDestroy();
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(UCSDK.eventReceiver);
        }
    }
}
