package com.zk.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON text of objects and objects of JSON text (Gson, dates as "yyyy-MM-dd HH:mm:ss").
 * JSON objects of jettison or json-lib are written as they print themselves.
 */
public final class GsonUtil {

    private static final Gson GSON = new GsonBuilder().setDateFormat(EnvironmentUtil.LONG_DATE_FORMAT).create();

    private GsonUtil() {
    }

    public static String toJson(Object obj) {
        if (obj instanceof org.codehaus.jettison.json.JSONObject || obj instanceof org.codehaus.jettison.json.JSONArray
                || obj instanceof net.sf.json.JSON) {
            return obj.toString();
        }
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
