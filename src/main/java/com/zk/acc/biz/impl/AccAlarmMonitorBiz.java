/*
 * Feeds alarm rows to live monitor clients from one shared Redis hash and drops alarms from it
 * when they are acknowledged. getEventData reads all stored alarms and the client's own sent hash,
 * keeps the unsent ones in the user's areas, sorts them by their "time" field, and records the
 * returned keys so the next poll skips them. ackAlarm deletes keys from the shared hash, so an
 * acknowledged alarm disappears for every client at once. The two methods share only Redis state:
 * an alarm acknowledged before a client polls is not returned to it.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccAlarmMonitorBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Redis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * Alarm monitoring. The alarm events (level 2) the live monitor receives stay in the Redis hash
 * {@value AccRTMonitorBiz#ALARM_KEY} until acknowledged. Each client (clientId) is given every
 * unacknowledged alarm of the user's areas once, oldest first, as grid rows {"id": uniqueKey,
 * "data": [level, eventTime, devAlias, eventPointName, eventName, description, photoPath,
 * areaName, cardNo, readerName, verifyModeName, eventNo, pin, personName], "userdata"}; the keys
 * it was given are kept for a day under "ACC_ALARM_MONITOR_SENT_&lt;clientId&gt;".
 */
@Service
public class AccAlarmMonitorBiz implements IAccAlarmMonitorBiz {

    private static Logger logger = Logger.getLogger(AccAlarmMonitorBiz.class);

    /**
     * Prefix of each client's hash of alarm keys already returned; the client id is appended, or
     * "default" when the id is blank.
     */
    public static final String SENT_KEY_PREFIX = "ACC_ALARM_MONITOR_SENT_";

    /** Seconds the keys given to a client are remembered. */
    public static final int SENT_KEY_SECONDS = 24 * 60 * 60;

    @Override
    public JSONObject getEventData(String clientId, String userImage, AuthUser authUser) {
        JSONObject result = new JSONObject();
        JSONArray rows = new JSONArray();
        try {
            Redis redis = Redis.getInstance();
            Map<String, String> alarms = redis.hgetAll(AccRTMonitorBiz.ALARM_KEY);
            // All blank client ids share the one "default" sent hash, so between them such clients
            // get each alarm only once.
            String sentKey = SENT_KEY_PREFIX + (StringUtils.isBlank(clientId) ? "default" : clientId);
            Map<String, String> sent = redis.hgetAll(sentKey);
            Set<String> areaNames = AccRTMonitorBiz.areaNames(authUser);
            List<JSONObject> newAlarms = new ArrayList<JSONObject>();
            // With no user, nothing is returned, but "rows" is still present as an empty array.
            if (authUser != null && alarms != null) {
                for (Map.Entry<String, String> entry : alarms.entrySet()) {
                    // The sent hash is read once, before the loop, and written only at the end, so
                    // each stored key is checked against the state from before this call.
                    if (sent != null && sent.containsKey(entry.getKey())) {
                        continue;
                    }
                    JSONObject alarm = new JSONObject(entry.getValue());
                    // A null area set lets every alarm through. Otherwise the alarm's areaName
                    // must be one of the user's areas; a missing areaName is read as the empty
                    // string by optString.
                    if (areaNames == null || areaNames.contains(alarm.optString("areaName"))) {
                        newAlarms.add(alarm);
                    }
                }
            }
            // Oldest first by the stored "time" value; an alarm without "time" counts as 0 and
            // sorts to the front. Example: times 1700 and 1200 give the 1200 row first.
            Collections.sort(newAlarms, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(a.optLong("time"), b.optLong("time"));
                }
            });
            Map<String, String> nowSent = new HashMap<String, String>();
            for (JSONObject alarm : newAlarms) {
                JSONArray data = alarm.getJSONArray("data");
                // Position 6 of the data array is the photo path. A blank one is filled with the
                // caller's userImage; only the parsed copy changes, not the JSON stored in Redis.
                if (StringUtils.isBlank(data.optString(6))) {
                    data.put(6, userImage);
                }
                JSONObject row = new JSONObject();
                row.put("id", alarm.getString("id"));
                row.put("data", data);
                row.put("userdata", alarm.optJSONObject("userdata"));
                rows.put(row);
                nowSent.put(alarm.getString("id"), "1");
            }
            // The hash is written only when something new was returned. Each write resets the
            // expiry to a full day, so keys sent at hour 0 and hour 20 both expire at hour 44.
            if (!nowSent.isEmpty()) {
                redis.hmset(sentKey, nowSent);
                redis.expire(sentKey, SENT_KEY_SECONDS);
            }
            result.put("rows", rows);
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return result;
    }

    @Override
    public void ackAlarm(String uniqueKeys) {
        List<String> keys = new ArrayList<String>();
        // defaultString turns null into "", which yields no keys. Blank pieces are dropped and the
        // rest trimmed, so " a1, ,b2" gives [a1, b2].
        for (String key : StringUtils.split(StringUtils.defaultString(uniqueKeys), ",")) {
            if (StringUtils.isNotBlank(key)) {
                keys.add(key.trim());
            }
        }
        if (!keys.isEmpty()) {
            // Only the shared alarm hash is changed; the clients' sent hashes keep the keys until
            // they expire.
            Redis.getInstance().hdel(AccRTMonitorBiz.ALARM_KEY, keys.toArray(new String[keys.size()]));
            logger.info("alarms acknowledged: " + keys);
        }
    }
}
