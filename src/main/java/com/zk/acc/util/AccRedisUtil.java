package com.zk.acc.util;

import com.zk.common.util.Redis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * The access-control module's view of the Redis cache it shares with the device communication
 * service: plain key operations, plus the few structures the module keeps there.
 * <ul>
 * <li>{@value #AUTH_DEVICE_KEY}: hash whose fields are the serial numbers of push devices allowed
 * to register themselves (pre-authorised).</li>
 * <li>{@value #AUTH_DEVICE_TEMP_PREFIX}&lt;sn&gt;: JSON object with what the operator chose for a
 * pre-authorised device (sn, areaId, devName, iconType, door4ToDoor2, clearAllData, accLevelId).</li>
 * <li>{@value #DATA_COUNT_PREFIX}&lt;cmdId&gt;: the data counts a device reported for a count
 * command, as the service delivered them: a JSON object or {@code table=count} pairs separated by
 * tabs, commas or line breaks ({@code user=12\ttemplatev10=30}).</li>
 * <li>{@code ACCOUNT_DATA_ACC_<sn>_<cmdId>}: list the device service fills (RPUSH) with one JSON
 * object per package of table data a device uploaded for a command; read by popping.</li>
 * <li>{@code READER_DEV_INFO_<sn>}: list whose first entry is the JSON array comparing the persons
 * a device holds with the database: element 0 {@code {"prompt": "=" | ">" | "<"}}, then one
 * {@code {"pin", "name"}} per person the device (">") or the database ("<") holds alone; read
 * with {@link #lrange}.</li>
 * </ul>
 */
public class AccRedisUtil {

    private static Logger logger = Logger.getLogger(AccRedisUtil.class);

    public static final String AUTH_DEVICE_KEY = "ACC_AUTH_DEVICE_SN";

    public static final String AUTH_DEVICE_TEMP_PREFIX = "ACC_PUSH_DEVICE_TEMP";

    public static final String DATA_COUNT_PREFIX = "DataCount";

    private static Redis redis() {
        return Redis.getInstance();
    }

    public static String get(String key) {
        return redis().get(key);
    }

    public static void set(String key, String value) {
        redis().set(key, value);
    }

    /** The JSON object stored under the key, or null when there is none. */
    public static JSONObject getJson(String key) {
        return redis().getJson(key);
    }

    public static void setJson(String key, JSONObject json) {
        redis().setJson(key, json);
    }

    public static boolean exists(String key) {
        return redis().exists(key);
    }

    public static void del(String... keys) {
        if (keys.length > 0) {
            redis().del(keys);
        }
    }

    public static void expire(String key, int seconds) {
        redis().expire(key, seconds);
    }

    public static Set<String> keys(String pattern) {
        return redis().keys(pattern);
    }

    public static Map<String, String> hgetAll(String key) {
        return redis().hgetAll(key);
    }

    /** Writes the fields of a hash; an empty map writes nothing. */
    public static void hmset(String key, Map<String, String> values) {
        if (values != null && !values.isEmpty()) {
            redis().hmset(key, values);
        }
    }

    public static void rpush(String key, String value) {
        redis().rpush(key, value);
    }

    /** Entries {@code start} to {@code end} (inclusive) of the list under the key, as a list the caller may change. */
    public static List<String> lrange(String key, long start, long end) {
        List<String> values = redis().lrange(key, start, end);
        return values == null ? new ArrayList<String>() : new ArrayList<String>(values);
    }

    /** Allows the push device with this serial number to register itself. */
    public static void setAuthAccDevice(String sn) {
        redis().hset(AUTH_DEVICE_KEY, sn, "1");
    }

    /** Whether the push device with this serial number is pre-authorised. */
    public static boolean existsAuth(String sn) {
        return redis().hexists(AUTH_DEVICE_KEY, sn);
    }

    /** Ends the pre-authorisation of a serial number (the device has registered). */
    public static void delAuth(String sn) {
        redis().hdel(AUTH_DEVICE_KEY, sn);
    }

    /**
     * Stores the operator's choices for a pre-authorised device under its serial number (the
     * entry "sn"); entries with a null value are left out.
     */
    public static void setAuthDeviceTempInfo(Map<String, String> authDeviceTempInfo) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : authDeviceTempInfo.entrySet()) {
            if (entry.getValue() != null) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        redis().setJson(AUTH_DEVICE_TEMP_PREFIX + authDeviceTempInfo.get("sn"), json);
    }

    /** The operator's choices stored for a pre-authorised device, or null when there are none. */
    public static Map<String, String> getAuthDeviceTempInfoBySn(String sn) {
        JSONObject json = redis().getJson(AUTH_DEVICE_TEMP_PREFIX + sn);
        if (json == null) {
            return null;
        }
        Map<String, String> info = new HashMap<String, String>();
        try {
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                info.put(key, json.isNull(key) ? null : json.getString(key));
            }
        } catch (JSONException e) {
            logger.error("pre-registration data of " + sn, e);
        }
        return info;
    }

    /** Stores the data counts a device reported for a command, as delivered. */
    public static void setDataCountJson(Object cmdId, String data) {
        redis().set(DATA_COUNT_PREFIX + cmdId, data == null ? "" : data);
    }

    /**
     * The data counts of a command as JSON (table name to count), or null when none are stored.
     */
    public static JSONObject getDataCountJson(String cmdId) {
        String data = redis().get(DATA_COUNT_PREFIX + cmdId);
        if (data == null) {
            return null;
        }
        try {
            String text = data.trim();
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
            JSONObject json = new JSONObject();
            for (String pair : StringUtils.split(text, "\t,\r\n")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && StringUtils.isNotBlank(keyValue[0])) {
                    json.put(keyValue[0].trim(), keyValue[1].trim());
                }
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException("data counts of command " + cmdId + ": " + data, e);
        }
    }

    public static void delDataCount(String cmdId) {
        redis().del(DATA_COUNT_PREFIX + cmdId);
    }

    /**
     * Takes the next package of uploaded table data from the list under the key (the list is
     * gone from Redis once its last package is taken); null when the list is empty or the
     * package is no JSON object.
     */
    public static JSONObject getAccountCmdData(String key) {
        String data = redis().lpop(key);
        if (StringUtils.isBlank(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            logger.error("uploaded data under " + key + " is no JSON object: " + data, e);
            return null;
        }
    }
}
