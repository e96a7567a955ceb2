package com.zk.acc.util;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.entity.AccZonePerson;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.Redis;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Write-behind queues of the access-control module in Redis. Events and zone presence changes
 * are queued (RPUSH, one JSON object per record, dates as "yyyy-MM-dd HH:mm:ss") and scheduled
 * jobs write them to the database in batches:
 * <ul>
 * <li>{@value #ACC_TRANSACTIONS_TO_DB}: events to insert; a batch is taken off the queue when read.</li>
 * <li>{@value #ACC_EXCEPTION_TRANSACTIONS}: events whose batch insert failed, each
 * {@code {"failedTimes": n, "data": <event>}}, retried one by one.</li>
 * <li>{@value #ACC_ZONE_PERSON_TO_DB}: persons entering a zone; a batch is read first and removed
 * once it has been handled.</li>
 * </ul>
 */
public class AccRedisHandle {

    private static Logger logger = Logger.getLogger(AccRedisHandle.class);

    public static final String ACC_TRANSACTIONS_TO_DB = "ACC_TRANSACTIONS_TO_DB";

    public static final String ACC_EXCEPTION_TRANSACTIONS = "ACC_EXCEPTION_TRANSACTIONS";

    public static final String ACC_ZONE_PERSON_TO_DB = "ACC_ZONE_PERSON_TO_DB";

    /** Most records one batch reads. */
    public static final int BATCH_SIZE = 500;

    private static Redis redis() {
        return Redis.getInstance();
    }

    /** Queues events for the database. */
    public static void putAccTransactions(List<AccTransaction> accTransactions) {
        if (accTransactions == null || accTransactions.isEmpty()) {
            return;
        }
        String[] values = new String[accTransactions.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = GsonUtil.toJson(accTransactions.get(i));
        }
        redis().rpush(ACC_TRANSACTIONS_TO_DB, values);
    }

    /** Takes up to {@link #BATCH_SIZE} events off the queue under the key, oldest first. */
    public static List<AccTransaction> getAccTransactions(String key) {
        List<AccTransaction> accTransactions = new ArrayList<AccTransaction>();
        for (int i = 0; i < BATCH_SIZE; i++) {
            String data = redis().lpop(key);
            if (data == null) {
                break;
            }
            try {
                accTransactions.add(GsonUtil.fromJson(data, AccTransaction.class));
            } catch (RuntimeException e) {
                logger.error("unreadable event dropped from " + key + ": " + data, e);
            }
        }
        return accTransactions;
    }

    /** Queues events whose batch insert failed, for single retries. */
    public static void putExceptionTransToRedis(List<AccTransaction> accTransactions) {
        for (AccTransaction accTransaction : accTransactions) {
            try {
                JSONObject json = new JSONObject();
                json.put("failedTimes", 1);
                json.put("data", GsonUtil.toJson(accTransaction));
                putExceptionTransToRedis(json);
            } catch (JSONException e) {
                logger.error("failed event not queued: " + accTransaction, e);
            }
        }
    }

    /** Queues one failed event again ({@code failedTimes}, {@code data}). */
    public static void putExceptionTransToRedis(JSONObject json) {
        redis().rpush(ACC_EXCEPTION_TRANSACTIONS, json.toString());
    }

    /** Takes the oldest failed event off its queue, or null. */
    public static JSONObject getExceptionTransFromRedis() {
        String data = redis().lpop(ACC_EXCEPTION_TRANSACTIONS);
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            logger.error("unreadable failed event dropped: " + data, e);
            return null;
        }
    }

    /** Queues zone presence records for the database. */
    public static void putAccZonePerson(List<AccZonePerson> accZonePersonList) {
        if (accZonePersonList == null || accZonePersonList.isEmpty()) {
            return;
        }
        String[] values = new String[accZonePersonList.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = GsonUtil.toJson(accZonePersonList.get(i));
        }
        redis().rpush(ACC_ZONE_PERSON_TO_DB, values);
    }

    /**
     * Reads up to {@link #BATCH_SIZE} zone presence records, oldest first, leaving them queued:
     * the caller removes them with {@link #removeTransactionRecord} once handled.
     */
    public static List<AccZonePerson> getAccZonePersonData() {
        List<AccZonePerson> accZonePersonList = new ArrayList<AccZonePerson>();
        for (String data : redis().lrange(ACC_ZONE_PERSON_TO_DB, 0, BATCH_SIZE - 1)) {
            try {
                accZonePersonList.add(GsonUtil.fromJson(data, AccZonePerson.class));
            } catch (RuntimeException e) {
                logger.error("unreadable zone person record: " + data, e);
                if (!accZonePersonList.isEmpty()) {
                    break;
                }
                redis().lpop(ACC_ZONE_PERSON_TO_DB);
            }
        }
        return accZonePersonList;
    }

    /** Removes the oldest {@code count} records of the queue under the key. */
    public static void removeTransactionRecord(String key, int count) {
        for (int i = 0; i < count; i++) {
            if (redis().lpop(key) == null) {
                break;
            }
        }
    }

    /**
     * Deletes what Redis holds about a device that is being deleted: its live state, cached
     * options, authorisation list, pre-registration, test data and uploaded data packages.
     */
    public static void delDevLinkInfo(AccDevice dev) {
        String sn = dev.getSn();
        if (StringUtils.isBlank(sn)) {
            return;
        }
        List<String> keys = new ArrayList<String>();
        keys.add("DEV_RTMONITOR_STATE_" + sn);
        keys.add("acc_OP_" + sn);
        keys.add("Device_Authorize_" + sn);
        keys.add(AccRedisUtil.AUTH_DEVICE_TEMP_PREFIX + sn);
        keys.add("__opWgTestData_" + sn);
        keys.add("__opTestSignalData_" + sn);
        Set<String> accountKeys = redis().keys("ACCOUNT_DATA_ACC_" + sn + "_*");
        if (accountKeys != null) {
            keys.addAll(accountKeys);
        }
        redis().del(keys.toArray(new String[keys.size()]));
        AccRedisUtil.delAuth(sn);
    }
}
