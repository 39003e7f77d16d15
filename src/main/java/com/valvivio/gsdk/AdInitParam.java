package com.valvivio.gsdk;

/**
 * What the game hands to AdModule.init.
 */
public class AdInitParam {
    //广告sdk debug 模式
    public boolean debug;
}
