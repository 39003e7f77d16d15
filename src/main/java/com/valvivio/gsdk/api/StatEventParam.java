package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * One statistics event: what happened, when (epoch seconds) and its extra fields.
 */
public class StatEventParam {
    public String action;
    public long timestamp;
    public JSONObject ext;
}
