/*
 * Keeps API settings and login state in static fields. init copies the channel, debug flag and
 * hosts from InitParam, then reads the saved session and token from the LWSDK preferences. Setters
 * change the session and token only in memory until saveLoginSession writes them back. The
 * attribution mode is never loaded or saved, so it lasts only while the process runs.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvivio.gsdk.InitParam;

public class APIInfo {
    private static boolean debug;
    private static String host;
    private static String debugHost;
    private static String resourceHost;
    /**
     * chn and attributionMode start as empty strings, while hosts, token and session stay null
     * until init runs.
     */
    private static String chn = "";
    private static String token;
    private static String session;
    private static String attributionMode = "";

    public static void init(InitParam param, Activity activity) {
        chn = param.chn;
        debug = param.debug;
        host = param.host;
        debugHost = param.debugHost;
        resourceHost = param.resourceHost;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings, so after init, session and token are never
        // null.
        session = sharedPreferences.getString("session", "");
        token = sharedPreferences.getString("token", "");
    }

    public static void saveLoginSession(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("LWSDK", Context.MODE_PRIVATE).edit();
        editor.putString("session", session);
        editor.putString("token", token);
        // apply writes asynchronously: the saved values take effect in memory at once but reach
        // disk later.
        editor.apply();
    }

    public static String getChn() {
        return chn;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getHost() {
        return host;
    }

    public static String getDebugHost() {
        return debugHost;
    }

    public static String getResourceHost() {
        return resourceHost;
    }

    public static String getSession() {
        return session;
    }

    public static void setSession(String session) {
        APIInfo.session = session;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        APIInfo.token = token;
    }

    public static String getAttributionMode() {
        return attributionMode;
    }

    public static void setAttributionMode(String attributionMode) {
        APIInfo.attributionMode = attributionMode;
    }
}
