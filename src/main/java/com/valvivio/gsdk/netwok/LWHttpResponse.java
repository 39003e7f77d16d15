package com.valvivio.gsdk.netwok;

import org.json.JSONObject;

/**
 * A server answer as NetworkManager read it. code 0 is success; data holds an object answer and
 * strData the text of any other value.
 */
public class LWHttpResponse {
    public int code;
    public String message;
    public JSONObject data;
    public String strData;

    public LWHttpResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
