package com.valvivio.gsdk.ad;

/**
 * No backend offers native ads yet, so nothing calls back through this.
 */
public interface INativeAdListener {
}
