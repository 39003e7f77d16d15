package com.valvivio.gsdk.ad;

public interface IAdBackend {
    /**
     * The ad types this platform can serve.
     */
    AdType[] getBackendAbility();
}
