/*
 * Native ad type for the UC backend, extending NativeAd with fields for NGA native properties,
 * controller and ad data. Each override here has an empty body and the fields are never assigned
 * in this class, so calls through NativeAd on it have no effect.
 */
package com.valvivio.gsdk.backend;

import cn.sirius.nga.properties.NGANativeAdData;
import cn.sirius.nga.properties.NGANativeController;
import cn.sirius.nga.properties.NGANativeProperties;

import com.valvivio.gsdk.ad.NativeAd;

public class UCNativeAd extends NativeAd {

    private NGANativeProperties mProperties;
    private NGANativeController mController;
    private NGANativeAdData mAdDataItem;

    @Override
    public void init(int adType, boolean isExpressAd, boolean muteVideo, boolean videoAutoPlay, boolean mediaTransparent, int imgPosition, boolean debug){
    }

    @Override
    public void loadAd(float width, float height) {

    }

    @Override
    public void showAd(float moveX, float moveY) {
    }

    @Override
    public void hideAd() {

    }

    @Override
    public void autoLoad(){
    }

    @Override
    public void releaseAd() {
    }



}
