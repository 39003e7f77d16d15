/*
 * A singleton registry of ad backends, keyed by platform name. init stores the debug flag and the
 * activity, then registers one backend under "uc_adnet". Each create method looks up the backend,
 * reads the per-location config from ClassifyConfManager, builds the ad from its "ad_id" and tags
 * it with the platform name. A missing backend, a missing config or any exception gives null.
 * getExpressContainer lazily adds a full-size layer over the activity's content.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.backend.UCBackend;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {

    public static final String version = "4.0.1";

    /**
     * Created on the first getExpressContainer call and reused afterwards.
     */
    private FrameLayout expressContainer = null;

    /**
     * Registering the same name again replaces the map entry but appends the name to
     * supportAdPlatforms a second time.
     */
    private HashMap<String, AdBackend> backendHashMap = new HashMap<>();

    private Activity activity;

    //广告sdk debug 模式
    private boolean adDebug;

    //获取adDebug
    public boolean getAdDebug(){
        return adDebug;
    }


    /**
     * Created eagerly and the constructor is private, so the instance map behaves as process-wide,
     * like the static platform list.
     */
    private static final AdManager ourInstance = new AdManager();
    private static ArrayList<String> supportAdPlatforms = new ArrayList<>();

    public static AdManager getInstance() {
        return ourInstance;
    }

    private AdManager() {
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Returns a new array snapshot, so changing it does not alter the registered list.
     */
    public static String[] getSupportAdPlatforms() {
        return supportAdPlatforms.toArray(new String[0]);
    }

    //广告类型转换
    public static AdType transformAdType(String adtype) {
        // Matching is exact and case-sensitive. Null, "Banner" or any unlisted string gives
        // UNKNOWN. Note that "video" maps to FULLSCREEN_VIDEO and "interstitial" maps to
        // INTERACTION.
        AdType type = AdType.UNKNOWN;
        if (adtype != null) {
            if (adtype.equals("banner")) type = AdType.BANNER;
            else if (adtype.equals("video")) type = AdType.FULLSCREEN_VIDEO;
            else if (adtype.equals("reward_video")) type = AdType.REWARD_VIDEO;
            else if (adtype.equals("splash")) type = AdType.SPLASH;
            else if (adtype.equals("feed")) type = AdType.FEED;
            else if (adtype.equals("native")) type = AdType.NATIVE;
            else if (adtype.equals("interstitial")) type = AdType.INTERACTION;

        }
        return type;
    }

    /**
     * Must run before getExpressContainer or dip2px, because both dereference the stored activity.
     */
    public void init(AdInitParam param, Activity activity) {
        this.adDebug = param.debug;
        this.activity = activity;
        UCBackend backend = new UCBackend();
        backend.init("", "");
        addAdBackend("uc_adnet", backend);
        Log.i("LWSDK", "AdModule 初始化成功, 版本: " + version);

    }


    public void addAdBackend(String platformName, AdBackend backend) {
        backendHashMap.put(platformName, backend);
        supportAdPlatforms.add(platformName);
    }

    public AdBackend getAdBackend(String platformName) {
        return backendHashMap.get(platformName);
    }


    /**
     * For example, an unregistered platform name logs an error and returns null. A registered
     * platform with no config for locName also returns null. A config without "ad_id" makes
     * getString throw, which is caught, so the result is again null.
     */
    public RewardVideoAd createRewardVideoAd(String adPlatformName, String locName) {
        AdBackend backend = backendHashMap.get(adPlatformName);
        if (backend == null) {
            Log.e("LWSDK", "激励视频平台支持不存在: " + adPlatformName);
            return null;
        }
        try {
            JSONObject jsonObject = ClassifyConfManager.getInstance().getADConfig(locName, adPlatformName);
            if (jsonObject != null) {
                RewardVideoAd ad = backend.createRewardVideoAd(jsonObject.getString("ad_id"), locName);
                ad.setPlatform(adPlatformName);
                return ad;
            } else {
                Log.e("LWSDK", "激励视频配置不存在: " + locName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same lookup and null rules as createRewardVideoAd, reading the same ad config
     * source.
     */
    public FullScreenVideoAd createFullScreenVideoAd(String adPlatformName, String locName) {
        AdBackend backend = backendHashMap.get(adPlatformName);
        if (backend == null) {
            Log.e("LWSDK", "全屏视频平台支持不存在: " + adPlatformName);
            return null;
        }
        try {
            JSONObject jsonObject = ClassifyConfManager.getInstance().getADConfig(locName, adPlatformName);
            if (jsonObject != null) {
                FullScreenVideoAd ad = backend.createFullScreenVideoAd(jsonObject.getString("ad_id"), locName);
                ad.setPlatform(adPlatformName);
                return ad;
            } else {
                Log.e("LWSDK", "全屏视频配置不存在: " + locName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public FrameLayout getExpressContainer() {
        if (this.expressContainer == null) {
            // Built with the application context and MATCH_PARENT in both directions, then added
            // on top of the activity's existing content view.
            this.expressContainer = new FrameLayout(activity.getApplicationContext());
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(this.expressContainer, layoutParam);
        }
        return this.expressContainer;
    }

    /**
     * Reads its config from getBannerConfig. It logs separately for a missing config and a missing
     * platform, then returns null.
     */
    public BannerAd createBannerAd(String adPlatformName, String locName) {
        AdBackend backend = backendHashMap.get(adPlatformName);
        if (backend != null) {
            try {
                JSONObject jsonObject = ClassifyConfManager.getInstance().getBannerConfig(locName, adPlatformName);
                if (jsonObject != null) {
                    BannerAd ad = backend.createBannerAd(jsonObject.getString("ad_id"), locName);
                    ad.setPlatform(adPlatformName);
                    return ad;
                } else {
                    Log.e("LWSDK", "Banner Loc配置不存在: " + locName);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("LWSDK", "Banner平台支持不存在: " + adPlatformName);
        }
        return null;
    }

    /**
     * Reads its config from getFeedConfig and otherwise mirrors createBannerAd.
     */
    public FeedAd createFeedAd(String adPlatformName, String locName) {
        AdBackend backend = backendHashMap.get(adPlatformName);
        if (backend != null) {
            try {
                JSONObject jsonObject = ClassifyConfManager.getInstance().getFeedConfig(locName, adPlatformName);
                if (jsonObject != null) {
                    FeedAd ad = backend.createFeedAd(jsonObject.getString("ad_id"), locName);
                    ad.setPlatform(adPlatformName);
                    return ad;
                } else {
                    Log.e("LWSDK", "信息流Loc配置不存在: " + locName);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("LWSDK", "信息流平台支持不存在: " + adPlatformName);
        }
        return null;
    }

    /**
     * Reads its config from getInterstitialAdConfig. It returns null without logging when the
     * backend or config is missing.
     */
    public SplashAd createSplashAd(String adPlatformName, String locName) {
        AdBackend backend = backendHashMap.get(adPlatformName);
        if (backend != null) {
            try {
                JSONObject jsonObject = ClassifyConfManager.getInstance().getInterstitialAdConfig(locName, adPlatformName);
                if (jsonObject != null) {
                    SplashAd ad = backend.createSplashAd(jsonObject.getString("ad_id"), locName);
                    ad.setPlatform(adPlatformName);
                    return ad;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads its config from getInterstitialAdConfig, like createSplashAd, and returns null
     * silently on a miss.
     */
    public InteractionAd createInteractionAd(String adPlatformName, String locName) {
        AdBackend backend = backendHashMap.get(adPlatformName);
        if (backend != null) {
            try {
                JSONObject jsonObject = ClassifyConfManager.getInstance().getInterstitialAdConfig(locName, adPlatformName);
                if (jsonObject != null) {
                    InteractionAd ad = backend.createInteractionAd(jsonObject.getString("ad_id"), locName);
                    ad.setPlatform(adPlatformName);
                    return ad;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void applicationInit(Context context, String appId) {
    }



    //dp 转 px
    public int dip2px(float dpValue) {
        final float scale = this.activity.getResources().getDisplayMetrics().density;
        // Rounds like LWSDK.dip2px but uses the density of the activity stored by init. For
        // example, 8 dp at density 3.0 gives 24.5, which becomes 24.
        return (int) (dpValue * scale + 0.5f);
    }


}
