package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * A server answer as the game's listener receives it. data holds an object answer, strData a plain
 * value such as an ip, a timestamp or a count.
 */
public class APIResponse {
    public int code;
    public String message;
    public JSONObject data;
    public String strData;

    public APIResponse(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public APIResponse(int code, String message, JSONObject data, String strData) {
        this(code, message, data);
        this.strData = strData;
    }
}
