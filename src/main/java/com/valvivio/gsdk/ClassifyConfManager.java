/*
 * Turns one JSON configuration string into lookup tables and answers queries against them. One
 * table maps each placement ("loc") to its settings. The others hold, for each ad platform
 * AdManager supports, the placement settings for each ad type. initConf must run first: until it
 * does, the maps are null and every lookup returns null. randomLocPlatform reads a placement's
 * platform weights and keeps only platforms whose AdManager backend supports the placement's ad
 * type. It then lets WeightSelector pick one of them. All state lives in one eagerly built
 * instance, and each call to initConf builds new maps.
 */
package com.valvivio.gsdk;

import android.util.Log;

import com.valvivio.gsdk.ad.AdBackend;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.AdType;
import com.valvivio.gsdk.utils.ArrayHelper;
import com.valvivio.gsdk.utils.WeightSelectInfo;
import com.valvivio.gsdk.utils.WeightSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyConfManager {
    /**
     * Created when the class loads, so getInstance never returns null and creating the instance
     * needs no locking.
     */
    private static final ClassifyConfManager ourInstance = new ClassifyConfManager();

    public static ClassifyConfManager getInstance() {
        return ourInstance;
    }

    /**
     * Maps each placement name to its entry in "loc_conf"; stays null until initConf gets past
     * reading that array.
     */
    private HashMap<String, JSONObject> locConf=null;
    /**
     * Holds the key set of locConf, so its order follows HashMap iteration, not the order of the
     * JSON array.
     */
    private ArrayList<String> locArray=null;
    /**
     * Holds the "audit_status" value; stays 0 if initConf never reaches that read.
     */
    private  int auditStatus;
    /**
     * Outer key is a platform name from AdManager.getSupportAdPlatforms and inner key is a
     * placement. A platform that is absent, or whose array is empty, gets no outer entry. The next
     * three maps have the same shape, one per ad type section.
     */
    private HashMap<String, HashMap<String, JSONObject>> adConfig=null;
    private HashMap<String, HashMap<String, JSONObject>> bannerConf =null;
    private HashMap<String, HashMap<String, JSONObject>> feedAdConf =null;
    private HashMap<String, HashMap<String, JSONObject>> interstitialAdConf =null;

    private ClassifyConfManager() {
    }


    /**
     * Requires a top-level "loc_conf" array and an integer "audit_status"; the four platform
     * sections are optional. A JSONException is only printed and stops parsing where it happens.
     * Fields assigned before that point keep their new values and later ones keep their old
     * values: for example, a missing "audit_status" leaves every map rebuilt but auditStatus
     * unchanged.
     */
    public void initConf(String jsonStr){
        try{
            JSONObject jobj=new JSONObject(jsonStr);
            // Throws if "loc_conf" is missing or is not an array, so in that case no field is
            // reassigned.
            JSONArray locJA=jobj.getJSONArray("loc_conf");
            this.locConf= generateConfigHashMap(locJA,"loc");
            Set<String> locSet=this.locConf.keySet();
            this.locArray=new ArrayList<>();
            for(String loc: locSet){this.locArray.add(loc);}
            //广告的
            this.adConfig=new HashMap<>();
            this.bannerConf =new HashMap<>();
            this.feedAdConf =new HashMap<>();
            this.interstitialAdConf =new HashMap<>();
            // optJSONObject returns null for a missing or non-object section; the null checks
            // below then skip that ad type.
            JSONObject ad_conf_jobj=jobj.optJSONObject("platform_ad_conf");
            JSONObject banner_conf_jobj=jobj.optJSONObject("platform_banner_conf");
            JSONObject feed_conf_jobj=jobj.optJSONObject("platform_feed_ad_conf");
            JSONObject interstitial_conf_jobj=jobj.optJSONObject("platform_interstitial_ad_conf");
            // 遍历所有的广告平台列表
            String [] apis=AdManager.getSupportAdPlatforms();
            // Only platforms reported by AdManager are read; keys in the JSON for any other
            // platform are ignored.
            for (String api:apis){
                // jobj中配置了
                if(ad_conf_jobj!=null&&ad_conf_jobj.has(api)) {
                    JSONArray adArr = ad_conf_jobj.getJSONArray(api);
                    if (adArr.length() > 0) {
                        HashMap<String, JSONObject> adMap = new HashMap<>();
                        for (int i = 0; i < adArr.length(); i++) {
                            JSONObject sub_jobj = adArr.getJSONObject(i);
                            // If two entries in one array share a "loc", the later one overwrites
                            // the earlier. An entry without "loc" throws and ends the rest of
                            // initConf.
                            adMap.put(sub_jobj.getString("loc"), sub_jobj);
                        }
                        this.adConfig.put(api, adMap);
                    }
                }

                if(banner_conf_jobj!=null&&banner_conf_jobj.has(api)) {
                    JSONArray adArr = banner_conf_jobj.getJSONArray(api);
                    if (adArr.length() > 0) {
                        HashMap<String, JSONObject> adMap = new HashMap<>();
                        for (int i = 0; i < adArr.length(); i++) {
                            JSONObject sub_jobj = adArr.getJSONObject(i);
                            adMap.put(sub_jobj.getString("loc"), sub_jobj);
                        }
                        this.bannerConf.put(api, adMap);
                    }
                }

                if(feed_conf_jobj!=null&&feed_conf_jobj.has(api)) {
                    JSONArray adArr = feed_conf_jobj.getJSONArray(api);
                    if (adArr.length() > 0) {
                        HashMap<String, JSONObject> adMap = new HashMap<>();
                        for (int i = 0; i < adArr.length(); i++) {
                            JSONObject sub_jobj = adArr.getJSONObject(i);
                            adMap.put(sub_jobj.getString("loc"), sub_jobj);
                        }
                        this.feedAdConf.put(api, adMap);
                    }
                }
                if(interstitial_conf_jobj!=null&&interstitial_conf_jobj.has(api)) {
                    JSONArray adArr = interstitial_conf_jobj.getJSONArray(api);
                    if (adArr.length() > 0) {
                        HashMap<String, JSONObject> adMap = new HashMap<>();
                        for (int i = 0; i < adArr.length(); i++) {
                            JSONObject sub_jobj = adArr.getJSONObject(i);
                            adMap.put(sub_jobj.getString("loc"), sub_jobj);
                        }
                        this.interstitialAdConf.put(api, adMap);
                    }
                }

            }
            // Read last, so a failure in any platform section above leaves this value unchanged.
            this.auditStatus=jobj.getInt("audit_status");
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Keys each array element by its key field, and a later duplicate overwrites an earlier one.
     * An element that is not an object or lacks the field ends the loop, and the map keeps what it
     * gathered so far: [{loc:a},{},{loc:b}] yields only a.
     */
    private  HashMap<String, JSONObject> generateConfigHashMap(JSONArray adJA,String key){
        HashMap<String, JSONObject> adHP=new HashMap<>();
        try {
            for (int i = 0; i < adJA.length(); i++) {
                JSONObject sub_jobj = adJA.getJSONObject(i);
                adHP.put(sub_jobj.getString(key), sub_jobj);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return adHP;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    /**
     * Returns null for a null or empty loc, before initConf has built locConf, or for an unknown
     * placement, so callers must check for null.
     */
    public JSONObject getLocConfig(String loc){
        if(loc==null||loc.isEmpty())
            return null;
        if(this.locConf==null)
            return null;

        if(!this.locConf.containsKey(loc))
            return null;

        return this.locConf.get(loc);
    }


    /**
     * Returns null when the placement has no config or no "ad_platforms" object. Otherwise, with
     * {"p1":3,"p2":1} where p2's backend lacks the ad type, only p1 with weight 3 becomes a
     * candidate. Platforms with no registered backend are skipped. The result for an empty
     * candidate list is whatever WeightSelector returns.
     */
    public String randomLocPlatform(String trigger_loc){
        JSONObject locConfig=getLocConfig(trigger_loc);

        // 配置有问题
        if(locConfig==null){
            Log.e("LWSDK","没有Loc配置");
            return null;
        }

        // 查询ad_types和ad_platforms
        AdType adType=AdManager.transformAdType(locConfig.optString("ad_types"));
        JSONObject platformsConfig=locConfig.optJSONObject("ad_platforms");
        if(platformsConfig==null){
            Log.e("LWSDK","没有广告平台权重信息");
            return null;
        }
        ArrayList<WeightSelectInfo<String>> candidates=new ArrayList<>();
        for (Iterator<String> iterator = platformsConfig.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            AdBackend backend=AdManager.getInstance().getAdBackend(key);
            if(backend==null)
                continue;
            if(!ArrayHelper.ArrayContain(backend.getBackendAbility(),adType))
                continue;
            WeightSelectInfo<String> candidate=new WeightSelectInfo<String>();
            // optInt gives 0 for a missing or non-numeric weight.
            candidate.weight= platformsConfig.optInt(key);
            candidate.target=key;
            candidates.add(candidate);
        }

        WeightSelector<String> platformSelector=new WeightSelector<String>();
        return platformSelector.weightSelect(candidates);
    }

    /**
     * Returns the live map, null before initConf, so any change a caller makes to it affects later
     * lookups.
     */
    public HashMap<String,JSONObject> getTotalLocConfig(){return  this.locConf;}
    /**
     * Returns null for a null or empty loc, before initConf, when the platform has no entry, or
     * when the placement is not configured under that platform.
     */
    public JSONObject getADConfig(String loc,String platform){
        if(loc==null||loc.isEmpty())
            return null;
        if(this.adConfig==null)
            return null;

        if(!this.adConfig.containsKey(platform))
            return null;

        if(!this.adConfig.get(platform).containsKey(loc))
            return null;

        return this.adConfig.get(platform).get(loc);
    }


    /**
     * Same lookup as getADConfig, against the "platform_banner_conf" section.
     */
    public JSONObject getBannerConfig(String loc,String platform){
        if(loc==null||loc.isEmpty())
            return null;
        if(this.bannerConf==null)
            return null;

        if(!this.bannerConf.containsKey(platform))
            return null;

        if(!this.bannerConf.get(platform).containsKey(loc))
            return null;

        return this.bannerConf.get(platform).get(loc);
    }


    /**
     * Same lookup as getADConfig, against the "platform_feed_ad_conf" section.
     */
    public JSONObject getFeedConfig(String loc,String platform){
        if(loc==null||loc.isEmpty())
            return null;
        if(this.feedAdConf==null)
            return null;
        if(!this.feedAdConf.containsKey(platform))
            return null;
        if(!this.feedAdConf.get(platform).containsKey(loc))
            return null;
        return this.feedAdConf.get(platform).get(loc);
    }

    /**
     * Same lookup as getADConfig, against the "platform_interstitial_ad_conf" section.
     */
    public JSONObject getInterstitialAdConfig(String loc,String platform){
        if(loc==null||loc.isEmpty())
            return null;
        if(this.interstitialAdConf==null)
            return null;
        if(!this.interstitialAdConf.containsKey(platform))
            return null;
        if(!this.interstitialAdConf.get(platform).containsKey(loc))
            return null;
        return this.interstitialAdConf.get(platform).get(loc);
    }



}
