package com.zk.acc.biz;

import com.zk.auth.entity.AuthUser;

import org.codehaus.jettison.json.JSONObject;

/**
 * Alarm monitoring: the alarm events not acknowledged yet, as the alarm monitor pages and the app
 * poll them, and their acknowledgement.
 */
public interface IAccAlarmMonitorBiz {

    /**
     * The unacknowledged alarms the client has not been given yet and the user may see:
     * {"rows": [{"id": uniqueKey, "data": [...], "userdata": {...}}]}.
     */
    JSONObject getEventData(String clientId, String userImage, AuthUser authUser);

    /** Acknowledges the alarms of the comma-separated unique keys. */
    void ackAlarm(String uniqueKeys);
}
