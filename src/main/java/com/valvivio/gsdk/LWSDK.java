/*
 * A static facade for the game SDK that keeps process-wide state: app and game IDs, uid, the audit
 * flag and the game activity. init hands the InitParam and activity to APIInfo, records the
 * activity, then initializes DeviceInfo and UCSDK, which reads the activity and game ID back from
 * here. Most public methods forward straight to BasicAPI with the caller's listener. The lifecycle
 * hooks keep a resume timestamp and send "enter_bg" and "exit" events with enter and leave times
 * in seconds under "ACTIVE_TIME".
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.api.StatEventParam;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class LWSDK {
    // 版本号
    private static String version = "4.1.7";

    /**
     * Starts as true and changes only through setAuditStatus.
     */
    private static boolean auditStatus = true;

    private static int gameID;

    /**
     * Stays null until init runs. UCSDK reads it for orientation and for posting SDK calls,
     * onPause reads it to save the session, and openMarketWithPkgName reads it to start the store
     * activity.
     */
    private static Activity gameActivity;

    /**
     * Set when the class loads and again on every resume, so each enter_bg and exit report carries
     * the start of the current foreground spell. Example: resumed at 1000, stopped at 1600 gives
     * enter_ts 1000 and leave_ts 1600; resumed again at 1900 and stopped at 2000 gives enter_ts 1900.
     */
    private static long enterTime = System.currentTimeMillis() / 1000;

    /**
     * A latch with a count of one, shared through getCountDownLatch. Any thread that awaits it
     * blocks until a holder counts it down once.
     */
    private static CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * Both start as empty strings rather than null, so their getters never return null before a
     * setter is called.
     */
    private static String umengAppID = "";
    private static String uid = "";

    private static String appID = "";

    public static String getAppID() {
        return appID;
    }

    public static void setAppID(String appId) {
        appID = appId;
    }

    public static int getGameID() {
        return gameID;
    }

    public static void setGameID(int gameId) {
        gameID = gameId;
    }

    public static String getUid(){
        return uid;
    }

    public static void setUid(String uid){
        LWSDK.uid = uid;
    }

    public static String getUmengAppID(){
        return umengAppID;
    }

    public static void setUmengAppID(String _umengAppID){
        LWSDK.umengAppID = _umengAppID;
    }

    public static CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public static String getVersion() {
        return version;
    }

    /**
     * These getters read straight from APIInfo; this class keeps no copy of the channel, debug
     * flag or hosts.
     */
    public static String getChn() {
        return APIInfo.getChn();
    }

    public static boolean isDebug() {
        return APIInfo.isDebug();
    }

    public static String getHost() {
        return APIInfo.getHost();
    }

    public static String getDebugHost() {
        return APIInfo.getDebugHost();
    }
    public static String getResourceHost() {
        return APIInfo.getResourceHost();
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static boolean isAuditStatus() {
        return auditStatus;
    }

    public static void setAuditStatus(boolean status) {
        LWSDK.auditStatus = status;
    }

    // 初始化
    public static void init(InitParam param, Activity activity) {
        // The order matters. APIInfo receives the parameters first, and the activity must be
        // stored before UCSDK.init, which calls getGameActivity().getResources() and would throw
        // on null. setGameID should also run before init, because UCSDK.init reads the game ID at
        // this point.
        APIInfo.init(param, activity);
        gameActivity = activity;
        DeviceInfo.init(activity);
        UCSDK.init();
    }

    /**
     * Forwards to BasicAPI, and the result arrives only through the listener.
     */
    public static void login(IAPICallListener listener){
        BasicAPI.login(listener);
    }
    /**
     * 上传存档数据
     *
     * @param archiveData 存档数据，JSON类型
     * @param version     版本号
     * @param strict      严格模式标志
     * @param listener    回调接口
     */
    public static void updateArchiveInfo(JSONObject archiveData, int version, boolean strict, IAPICallListener listener) {
        // The version parameter shadows the SDK version field. The caller's archive version is
        // what gets passed on, not the SDK version.
        BasicAPI.updateArchiveInfo(archiveData, version, strict, listener);
    }

    /**
     * 发送数据统计信息
     *
     * @param params   参数
     * @param listener 回调接口
     */
    public static void reportEvent(StatEventParam[] params, IAPICallListener listener) {
        // Sends several events in one call. The overload below takes a single event.
        BasicAPI.reportEvent(params, listener);
    }

    /**
     * 发送数据统计信息
     *
     * @param param    参数
     * @param listener 回调接口
     */
    public static void reportEvent(StatEventParam param, IAPICallListener listener) {
        BasicAPI.reportEvent(param, listener);
    }

    /**
     * 上报引导步骤
     *
     * @param guideId  引导步骤ID
     * @param listener 回调接口
     */
    public static void reportUserGuide(int guideId, IAPICallListener listener) {
        BasicAPI.reportUserGuide(guideId, listener);
    }

    /**
     * 上报跳过引导
     *
     * @param guideId  引导ID
     * @param listener 回调接口
     */
    public static void reportSkipGuide(int guideId, IAPICallListener listener) {
        BasicAPI.reportSkipGuide(guideId, listener);
    }

    /**
     * 上报进入关卡
     *
     * @param stageId  关卡ID
     * @param listener 回调接口
     */
    public static void reportEnterStage(int stageId, IAPICallListener listener) {
        BasicAPI.reportEnterStage(stageId, listener);
    }

    /**
     * 上报结束关卡
     *
     * @param stageId       关卡ID
     * @param value1        上报数值
     * @param value2        上报数值
     * @param value3        上报数值
     * @param value4        上报数值
     * @param listener      回调接口
     */
    public static void reportEndStage(int stageId, int value1, int value2, int value3, int value4, IAPICallListener listener) {
        BasicAPI.reportEndStage(stageId, value1, value2, value3, value4, listener);
    }

    /**
     * 检验版本更新
     *
     * @param listener 回调接口
     */
    public static void checkAndroidUpdate(IAPICallListener listener) {
        BasicAPI.checkAndroidUpdate(listener);
    }

    /**
     * 签名校验
     *
     * @param listener 回调接口
     */
    public static void verifyApkSign(IAPICallListener listener) {
        BasicAPI.verifyApkSign(listener);
    }

    /**
     * Call this on every resume. It restarts the foreground spell that the next onStop or
     * onDestroy reports as enter_ts.
     */
    public static void onResume() {
        enterTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Saves the login session against the activity stored by init on each pause.
     */
    public static void onPause() {
        // 保存登录会话
        APIInfo.saveLoginSession(gameActivity);
    }

    public static void onStop() {
        // A null or empty token skips the report entirely, so no enter_bg event is sent for that
        // stop.
        if (APIInfo.getToken() == null || APIInfo.getToken().isEmpty()) {
            Log.e("LWSDK", "token 为空，不进行上报");
            return;
        }
        final StatEventParam param = new StatEventParam();
        param.action = "enter_bg";
        // Seconds, matching enterTime, so leave_ts minus enter_ts is the time since the last
        // resume in seconds.
        param.timestamp = System.currentTimeMillis() / 1000;
        JSONObject ext = new JSONObject();
        try {
            ext.put("enter_ts", enterTime);
            ext.put("leave_ts", param.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.ext = ext;

        // Sent under the "ACTIVE_TIME" category. Success is ignored, and a failure is only logged
        // with the action name.
        BasicAPI.reportEvent(param, "ACTIVE_TIME", new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {

            }

            @Override
            public void onFail(int i, String s) {
                Log.e("LWSDK", param.action + " report err: " + s);
            }
        });
    }

    /**
     * Unlike onStop, this sends the "exit" report without checking the token first. It reuses the
     * same enterTime, so leave_ts minus enter_ts is the time since the last resume.
     */
    public static void onDestroy() {
        final StatEventParam param = new StatEventParam();
        param.action = "exit";
        param.timestamp = System.currentTimeMillis() / 1000;
        JSONObject ext = new JSONObject();
        try {
            ext.put("enter_ts", enterTime);
            ext.put("leave_ts", param.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.ext = ext;
        BasicAPI.reportEvent(param, "ACTIVE_TIME", new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {

            }

            @Override
            public void onFail(int i, String s) {
                Log.e("LWSDK", param.action + " report err: " + s);
            }
        });
    }

    /**
     * Delegates to UCSDK.exit, which asks the SDK to exit. The activity is finished only when the
     * SDK's exit-success event arrives.
     */
    public static void onUCExit() {
        UCSDK.exit();
    }

    /**
     * 获取客户端Ip
     *
     * @param listener 回调接口
     */
    public static void getClientIp(IAPICallListener listener) {
        BasicAPI.getClientIp(listener);
    }


    /**
     * 获取客户端IP和地区
     *
     * @param listener 回调接口
     */
    public static void getClientIPAndRegion(IAPICallListener listener) {
        BasicAPI.getClientIPAndRegion(listener);

    }

    /**
     * 获取服务器时间
     *
     * @param listener 回调接口
     */
    public static void getServeTime(IAPICallListener listener) {
        BasicAPI.getServeTime(listener);
    }

    /**
     * 获取用户当天的某一项数据
     *
     * @param field    数据键值
     * @param listener 回调接口
     */
    public static void getDailyCount(String field, IAPICallListener listener) {
        BasicAPI.getDailyCount(field, listener);
    }

    /**
     * 递增用户当天的某一项数据
     *
     * @param field    数据键值
     * @param listener 回调接口
     */
    public static void incrDailyCount(String field, IAPICallListener listener) {
        BasicAPI.incrDailyCount(field, listener);
    }

    public static void openMarketWithPkgName(String pkgName) {
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
        }
        getGameActivity().startActivity(intent);
    }

    public static int dip2px(Activity activity, float dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, dp 10 at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

}
