/*
 * The ad kinds a backend can list in getBackendAbility, plus UNKNOWN.
 */
package com.valvivio.gsdk.ad;

public enum AdType {
    BANNER, FULLSCREEN_VIDEO, REWARD_VIDEO, SPLASH, FEED, NATIVE, INTERACTION, UNKNOWN
}
