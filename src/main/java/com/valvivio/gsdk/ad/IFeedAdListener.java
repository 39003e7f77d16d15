package com.valvivio.gsdk.ad;

/**
 * No backend offers feed ads yet, so nothing calls back through this.
 */
public interface IFeedAdListener {
}
