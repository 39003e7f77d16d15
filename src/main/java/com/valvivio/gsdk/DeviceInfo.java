/*
 * Gathers device, display, network, package, channel and signing details once into static fields
 * and serves them through static getters. init(Activity) must run first; before that, the getters
 * return null, or 0 for versionCode. deviceID is the lower-case hex MD5 of the Android ID.
 * sha1Sign is the colon-separated upper-case SHA-1 of the app's first signing certificate. The
 * state is shared across the whole process, and calling init again overwrites it.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.meituan.android.walle.WalleChannelReader;
import com.valvivio.gsdk.utils.NetUtils;
import com.valvivio.gsdk.utils.OaidHandler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class DeviceInfo {
    private static String platform;
    private static String imei;
    private static String androidID;
    private static String deviceID;
    private static String model;
    private static String brand;
    private static String language;
    private static String pixelRatio;
    private static String screenWidth;
    private static String screenHeight;
    private static String windowWidth;
    private static String windowHeight;
    private static String osVer;
    /**
     * Created with a count of 1; this class only hands it out through getCountDownLatch.
     */
    private static CountDownLatch countDownLatch = new CountDownLatch(1);
    private static OaidHandler oaidHandler;
    private static String network;
    private static String appEnv;
    private static String appVer;
    private static String channelClass;
    private static String channelEntry;
    private static String sha1Sign;
    private static int versionCode;

    public static void init(Activity activity) {
        platform = "android";
        model = Build.MODEL;
        brand = Build.BRAND;
        // Holds the locale's language code, e.g. "zh" for zh_CN.
        language = Locale.getDefault().getLanguage();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display's metrics; the window size below copies these values rather
        // than measuring a window.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Holds densityDpi as a decimal string, e.g. "480".
        pixelRatio = Integer.toString(displayMetrics.densityDpi);
        screenWidth = Integer.toString(displayMetrics.widthPixels);
        screenHeight = Integer.toString(displayMetrics.heightPixels);
        windowWidth = screenWidth;
        windowHeight = screenHeight;
        osVer = Build.VERSION.RELEASE;
        // NetUtils codes 1 to 4 map to labels; any other code, such as 0, gives "unknown".
        switch (NetUtils.getNetworkState(activity)) {
            case 1:
                network = "wifi";
                break;
            case 2:
                network = "2G";
                break;
            case 3:
                network = "3G";
                break;
            case 4:
                network = "4G";
                break;
            default:
                network = "unknown";
        }


        PackageManager pm=activity.getPackageManager();
        // If the package lookup fails, the exception is printed and appVer and versionCode keep
        // their earlier values (null and 0 on the first run).
        try{
            PackageInfo packageInfo=pm.getPackageInfo(activity.getPackageName(),0);
            appVer=packageInfo.versionName;
            versionCode=packageInfo.versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }

        appEnv="android";
        // Reads the channel that Walle stores in the APK. A null result is replaced with "", so
        // after init getChannelClass does not return null.
        channelClass=WalleChannelReader.getChannel(activity.getApplicationContext());
        Log.i("LWSDK", "channelClass:"+channelClass);
        if(channelClass==null){
            channelClass="";
        }
        channelEntry="";

        // Reading the device ID needs phone-state permission; a SecurityException is printed and
        // imei keeps its earlier value.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("LWSDK", "Android ID: " +androidID);
        // Hashes the Android ID, so deviceID changes only when the Android ID changes; md5Decode32
        // needs a non-null argument.
        deviceID=md5Decode32(androidID);
        sha1Sign=getCertificateFingerprint(activity);
    }

    public static String getImei() {
        return imei;
    }

    public static String getAndroidID() {
        return androidID;
    }

    public static String getOaid() {
        return "";
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getDeviceID() {
        return deviceID;
    }

    public static String getModel() {
        return model;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getPixelRatio() {
        return pixelRatio;
    }

    public static String getScreenWidth() {
        return screenWidth;
    }

    public static String getScreenHeight() {
        return screenHeight;
    }

    public static String getWindowWidth() {
        return windowWidth;
    }

    public static String getWindowHeight() {
        return windowHeight;
    }

    public static String getOsVer() {
        return osVer;
    }

    public static CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public static String getNetwork() {
        return network;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static String getAppEnv() {
        return appEnv;
    }

    public static String getChannelClass() {
        return channelClass;
    }

    public static String getChannelEntry() {
        return channelEntry;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getSha1Sign() {
        return sha1Sign;
    }

    /**
     * MD5 gives 16 bytes, which become 32 lower-case hex characters. A byte below 0x10 gets a
     * leading zero, so 0x0a becomes "0a" rather than "a" and the length stays fixed.
     */
    private static String md5Decode32(String content) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Uses only the first signature. Each digest byte becomes two upper-case hex digits followed
     * by ':'. Returns null on NameNotFoundException or NoSuchAlgorithmException.
     */
    private static String getCertificateFingerprint(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon: bytes 0x0A,0xFF build "0A:FF:", which becomes "0A:FF".
            return result.substring(0, result.length()-1);
        }catch (PackageManager.NameNotFoundException|NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        return null;
    }


}
