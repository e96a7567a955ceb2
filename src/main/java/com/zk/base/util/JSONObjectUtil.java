package com.zk.base.util;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * jettison JSONObject helpers that turn the checked JSONException into a runtime exception.
 */
public final class JSONObjectUtil {

    private JSONObjectUtil() {
    }

    /** Puts the value under the key (a null value removes the key) and returns the object. */
    public static JSONObject setToJson(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("cannot put " + key + " into JSON", e);
        }
    }

    /** The value under the key, null when there is none. */
    public static Object getFromJson(JSONObject json, String key) {
        return json.opt(key);
    }

    /** The JSON object written in the text. */
    public static JSONObject createJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + text, e);
        }
    }
}
