package com.valvivio.gsdk;

/**
 * What the game hands to LWSDK.init: its channel, whether to use the debug server, and the hosts.
 */
public class InitParam {
    public String chn;
    public boolean debug;
    public String host;
    public String debugHost;
    public String resourceHost;
}
