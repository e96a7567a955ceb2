/*
 * Serves the live access monitor: point states, remote door and aux-output commands, and the event
 * feed. State reads build one AccRTStateBuilder per request, so each device's cached state is read
 * once. Door and output operations send one command per point, then wait once for all results with
 * collectResults, and report the offline and failed names through message. Events fan out from
 * addRTEventToClient into the static CLIENTS map, which every instance shares. A client only
 * receives events after touch has registered it, which getDevStateData and getEventData both do,
 * and each getEventData call drains that client's queue.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceEventBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccRTMonitorBiz;
import com.zk.acc.dao.IAccAuxOutDao;
import com.zk.acc.dao.IAccDoorDao;
import com.zk.acc.dao.IAccTransactionDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccMonitorUtil;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.entity.BaseArea;
import com.zk.base.util.BaseStringUtil;
import com.zk.cmd.protocol.CmdTextUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.DateUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Redis;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Live monitoring and remote control.
 * <p>
 * Events: each monitor client (clientId of the page or app) has a queue of the events that came
 * in since it last asked; a client is registered on its first request and forgotten after
 * {@value #CLIENT_IDLE_MS} ms without one. getEventData empties the queue and gives the events of
 * the user's areas as grid rows {"id": uniqueKey, "data": [eventTime, areaName, devAlias,
 * eventPointName, eventName, cardNo, personName, readerName, verifyModeName, description,
 * photoPath, eventNo, pin], "userdata": {"status": normal|warning|alarm}}. Alarm events are also
 * kept unacknowledged for the alarm monitor (AccAlarmMonitorBiz).
 * <p>
 * Remote control: CONTROL DEVICE commands (CmdTextUtil.controlCmd) sent at once to each online
 * device, whose results the device service reports. Operation codes: {@value #OP_OUTPUT} drive an
 * output (door number, address type 1 door lock, seconds: 0 close, 255 keep open),
 * {@value #OP_CANCEL_ALARM} cancel the alarms of the device, {@value #OP_NORMAL_OPEN} enable (1)
 * or disable (0) the door's normal-open time segment, {@value #OP_LOCK} lock (1) or unlock (0)
 * the door. Auxiliary outputs go through IAccDevCmdBiz (address type 2).
 */
@Service("accRTMonitorBiz")
@Transactional
public class AccRTMonitorBiz extends BaseBiz<AccTransaction, IAccTransactionDao> implements IAccRTMonitorBiz {

    private static Logger logger = Logger.getLogger(AccRTMonitorBiz.class);

    public static final int OP_OUTPUT = 1;
    public static final int OP_CANCEL_ALARM = 2;
    public static final int OP_NORMAL_OPEN = 4;
    public static final int OP_LOCK = 5;
    /** Output address type of a door lock. */
    public static final int ADDR_DOOR = 1;
    /** Output time that keeps the output open. */
    public static final int KEEP_OPEN = 255;

    /** Clients not heard from for this long (ms) are dropped. */
    public static final long CLIENT_IDLE_MS = 10 * 60 * 1000L;
    /** Most events kept for one client. */
    public static final int CLIENT_QUEUE_MAX = 500;
    /** Seconds to wait for the results of remote commands. */
    public static final int CMD_RESULT_TIMEOUT = 10;

    /** Redis hash of the unacknowledged alarms: uniqueKey to the alarm row. */
    public static final String ALARM_KEY = "ACC_ALARM_MONITOR";

    /**
     * Static, so every instance and request shares the client queues; the key is the clientId, or
     * "default" when it is blank.
     */
    private static final ConcurrentHashMap<String, ClientQueue> CLIENTS = new ConcurrentHashMap<String, ClientQueue>();

    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;
    @Autowired
    private IAccDevOpBiz accDevOpBiz;
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;
    @Autowired
    private IAccDeviceEventBiz accDeviceEventBiz;
    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private IAccDoorDao accDoorDao;
    @Autowired
    private IAccAuxOutDao accAuxOutDao;

    /** Events waiting for one monitor client. */
    private static class ClientQueue {
        /**
         * A concurrent queue, because addRTEventToClient adds to it while getEventData polls it
         * from other threads.
         */
        private final ConcurrentLinkedQueue<JSONObject> events = new ConcurrentLinkedQueue<JSONObject>();
        /**
         * Volatile, so the time written by touch is seen when dropIdleClients reads it on another
         * thread.
         */
        private volatile long lastAccess = System.currentTimeMillis();
    }

    /**
     * Also registers or refreshes the client, so events start queuing for it from this call on.
     */
    @Override
    @Transactional(readOnly = true)
    public JSONObject getDevStateData(String clientId) {
        touch(clientId);
        // One builder per call, so a device's Redis state is read once for all of its doors and
        // aux points.
        AccRTStateBuilder builder = new AccRTStateBuilder(accDeviceOptionBiz);
        JSONObject result = new JSONObject();
        try {
            JSONArray doorStates = new JSONArray();
            for (AccDoor door : AuthPermUtil.findAllByUser(AccDoor.class, null)) {
                // Doors of a device that has a wgReaderId are left out of the door list.
                if (door.getDevice().getWgReaderId() == null) {
                    doorStates.put(builder.doorState(door));
                }
            }
            JSONArray auxInStates = new JSONArray();
            for (AccAuxIn auxIn : AuthPermUtil.findAllByUser(AccAuxIn.class, null)) {
                auxInStates.put(builder.auxInState(auxIn));
            }
            JSONArray auxOutStates = new JSONArray();
            for (AccAuxOut auxOut : AuthPermUtil.findAllByUser(AccAuxOut.class, null)) {
                auxOutStates.put(builder.auxOutState(auxOut));
            }
            result.put("doorStates", doorStates);
            result.put("auxInStates", auxInStates);
            result.put("auxOutStates", auxOutStates);
        } catch (JSONException e) {
            // JSON errors are rethrown as a business exception, so the caller gets no partial
            // result.
            throw new ZKBusinessException(e);
        }
        return result;
    }

    /** Live states of the given doors, as getDevStateData gives them. */
    public JSONArray getDoorStates(List<AccDoor> doors) {
        // Called by AccMapBiz for the doors placed on a map, so map doors show the same states as
        // the monitor.
        AccRTStateBuilder builder = new AccRTStateBuilder(accDeviceOptionBiz);
        JSONArray doorStates = new JSONArray();
        try {
            for (AccDoor door : doors) {
                doorStates.put(builder.doorState(door));
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return doorStates;
    }

    @Override
    @Transactional(readOnly = true)
    public String operateDoor(String opType, String interval, String ids) {
        // Ids that match no door are simply not found; when none match, the select-object prompt
        // is returned and nothing is sent.
        List<AccDoor> doors = accDoorDao.findIn("id", BaseStringUtil.stringToList(ids));
        if (doors.isEmpty()) {
            return "${common_prompt_selectObj}";
        }
        // A LinkedHashMap keeps the command ids in door order, so failed names are reported in
        // that order.
        Map<Integer, String> cmdNames = new LinkedHashMap<Integer, String>();
        List<String> offline = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        Set<Integer> alarmCancelled = new HashSet<Integer>();
        for (AccDoor door : doors) {
            AccDevice dev = door.getDevice();
            // Offline doors get no command and are listed apart from doors that failed.
            if (!AccDeviceUtil.isDevOnline(dev)) {
                offline.add(door.getName());
                continue;
            }
            int doorNo = door.getDoorNo();
            String cmd;
            if ("openDoor".equals(opType)) {
                // openSeconds bounds the interval; for example, "300" gives 254 and a blank
                // interval gives 5.
                cmd = CmdTextUtil.controlCmd(OP_OUTPUT, doorNo, ADDR_DOOR, openSeconds(interval));
            } else if ("closeDoor".equals(opType)) {
                cmd = CmdTextUtil.controlCmd(OP_OUTPUT, doorNo, ADDR_DOOR, 0);
            } else if ("normalOpenDoor".equals(opType)) {
                cmd = CmdTextUtil.controlCmd(OP_OUTPUT, doorNo, ADDR_DOOR, KEEP_OPEN);
            } else if ("enableNormalOpenDoor".equals(opType)) {
                cmd = CmdTextUtil.controlCmd(OP_NORMAL_OPEN, doorNo, 1, 0);
            } else if ("disableNormalOpenDoor".equals(opType)) {
                cmd = CmdTextUtil.controlCmd(OP_NORMAL_OPEN, doorNo, 0, 0);
            } else if ("cancelAlarm".equals(opType)) {
                // The alarms of a device are cancelled once for all its doors.
                if (!alarmCancelled.add(dev.getId())) {
                    continue;
                }
                // Sent on behalf of the first door of the device only; the device's other selected
                // doors are skipped and are not named in the result.
                cmd = CmdTextUtil.controlCmd(OP_CANCEL_ALARM, 0, 0, 0);
            } else if ("lockDoor".equals(opType) || "unLockDoor".equals(opType)) {
                // Lock and unlock need support function 2 on the device; without it the door fails
                // with the not-supported note and no command is sent.
                if (!accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 2)) {
                    failed.add(door.getName() + AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
                    continue;
                }
                cmd = CmdTextUtil.controlCmd(OP_LOCK, doorNo, "lockDoor".equals(opType) ? 1 : 0, 0);
            } else {
                // An unknown operation sends nothing and counts as a failure for each door.
                failed.add(door.getName());
                continue;
            }
            // A negative command id means the command was not accepted. The door is failed at once
            // and its result is not waited for.
            int cmdId = accDevCmdBiz.sendDevCmd(dev, cmd, true);
            if (cmdId < 0) {
                failed.add(door.getName());
            } else {
                cmdNames.put(cmdId, door.getName());
            }
        }
        // Waits once, up to CMD_RESULT_TIMEOUT seconds, for all the commands together, not once
        // per door.
        collectResults(cmdNames, failed);
        return message(offline, failed);
    }

    @Override
    @Transactional(readOnly = true)
    public String operateAuxOut(String opType, String interval, String ids) {
        List<AccAuxOut> auxOuts = accAuxOutDao.findIn("id", BaseStringUtil.stringToList(ids));
        if (auxOuts.isEmpty()) {
            return "${common_prompt_selectObj}";
        }
        Map<Integer, String> cmdNames = new LinkedHashMap<Integer, String>();
        List<String> offline = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        for (AccAuxOut auxOut : auxOuts) {
            AccDevice dev = auxOut.getDevice();
            if (!AccDeviceUtil.isDevOnline(dev)) {
                offline.add(auxOut.getName());
                continue;
            }
            Integer cmdId;
            if ("openAuxOut".equals(opType)) {
                cmdId = accDevCmdBiz.openAuxOut(dev, auxOut.getAuxNo(), openSeconds(interval));
            } else if ("closeAuxOut".equals(opType)) {
                cmdId = accDevCmdBiz.closeAuxOut(dev, auxOut.getAuxNo());
            } else if ("auxOutNormalOpen".equals(opType)) {
                cmdId = accDevCmdBiz.auxOutNormalOpen(dev, auxOut.getAuxNo());
            } else {
                // An unknown operation throws and ends the loop, so no results are collected and
                // no message is built.
                throw new ZKBusinessException("400", "unknown aux output operation " + opType);
            }
            // A null command id is treated the same as a negative one.
            if (cmdId == null || cmdId.intValue() < 0) {
                failed.add(auxOut.getName());
            } else {
                cmdNames.put(cmdId, auxOut.getName());
            }
        }
        collectResults(cmdNames, failed);
        return message(offline, failed);
    }

    @Override
    public JSONObject getEventData(String clientId, String userImage, AuthUser authUser) {
        // Each call registers or refreshes the client and then drains its whole queue. Events this
        // user may not see are discarded for this client rather than kept.
        ClientQueue queue = touch(clientId);
        JSONObject result = new JSONObject();
        JSONArray rows = new JSONArray();
        try {
            Set<String> areaNames = areaNames(authUser);
            JSONObject event;
            while ((event = queue.events.poll()) != null) {
                // With no user, no rows are returned. A superuser gets null area names and sees
                // every event; other users see only events whose area name is one of their areas.
                if (authUser == null || (areaNames != null && !areaNames.contains(event.optString("areaName")))) {
                    continue;
                }
                JSONArray data = event.getJSONArray("data");
                // Index 10 holds photoPath; an event whose person has no photo shows the userImage
                // passed by the caller.
                if (StringUtils.isBlank(data.optString(10))) {
                    data.put(10, userImage);
                }
                JSONObject row = new JSONObject();
                row.put("id", event.getString("id"));
                row.put("data", data);
                row.put("userdata", event.getJSONObject("userdata"));
                rows.put(row);
            }
            result.put("rows", rows);
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return result;
    }

    /**
     * Builds one grid row for the event and copies it into every client queue. Events of alarm
     * level 2 are also stored in the Redis alarm hash.
     */
    @Override
    public void addRTEventToClient(AccTransaction accTransaction, String module) {
        // Idle clients are pruned before the fan-out. A dropped client gets no more events until
        // it asks again and is registered with an empty queue.
        dropIdleClients();
        try {
            // A missing event number counts as 0.
            int eventNo = accTransaction.getEventNo() == null ? 0 : accTransaction.getEventNo().intValue();
            AccDeviceEvent devEvent = null;
            if (accTransaction.getDevId() != null) {
                // Without a device id, devEvent stays null and getEventLevel gets only the event
                // number.
                devEvent = accDeviceEventBiz.findUniqueByProperties(new String[] { "eventNo", "device.id" },
                        new Object[] { accTransaction.getEventNo(), accTransaction.getDevId() });
            }
            int eventLevel = AccMonitorUtil.getEventLevel(devEvent, (short) eventNo);
            // Level 0 shows as normal, 1 as warning and any other level as alarm, but only level 2
            // is stored in the alarm hash below.
            String status = eventLevel == 0 ? "normal" : (eventLevel == 1 ? "warning" : "alarm");
            String photoPath = "";
            // The photo path comes from the person found by pin; it stays empty when there is no
            // pin, no person or no photo.
            if (StringUtils.isNotBlank(accTransaction.getPin())) {
                PersPerson person = persPersonBiz.getPersonByPin(accTransaction.getPin());
                if (person != null && StringUtils.isNotBlank(person.getPhotoPath())) {
                    photoPath = person.getPhotoPath();
                }
            }
            String eventTime = accTransaction.getEventTime() == null ? ""
                    : DateUtils.getDate(accTransaction.getEventTime(), DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS);
            String eventName = text(PageUtil.i18n(accTransaction.getEventName()));
            String verifyModeName = text(PageUtil.i18n(accTransaction.getVerifyModeName()));
            // Without a stored unique key, one is built from serial, time, event number and
            // nanoTime, such as "SN1_<time>_7_<nanos>"; the nanoTime part keeps two events of the
            // same second apart.
            String uniqueKey = StringUtils.isNotBlank(accTransaction.getUniqueKey()) ? accTransaction.getUniqueKey()
                    : accTransaction.getDevSn() + "_" + eventTime + "_" + eventNo + "_" + System.nanoTime();

            // The entry order must match the grid columns given in the class comment, because
            // getEventData rewrites index 10 by position.
            JSONArray data = new JSONArray();
            data.put(eventTime);
            data.put(text(accTransaction.getAreaName()));
            data.put(text(accTransaction.getDevAlias()));
            data.put(text(accTransaction.getEventPointName()));
            data.put(eventName);
            data.put(text(accTransaction.getCardNo()));
            data.put(personName(accTransaction));
            data.put(text(accTransaction.getReaderName()));
            data.put(verifyModeName);
            data.put(text(PageUtil.i18n(accTransaction.getDescription())));
            data.put(photoPath);
            data.put(String.valueOf(eventNo));
            data.put(text(accTransaction.getPin()));
            JSONObject userdata = new JSONObject();
            userdata.put("status", status);
            userdata.put("module", module);

            // Each client gets its own event with a copy of data made by a string round trip,
            // because getEventData writes into data; userdata is shared, since it is only read.
            for (ClientQueue queue : CLIENTS.values()) {
                JSONObject event = new JSONObject();
                event.put("id", uniqueKey);
                event.put("areaName", text(accTransaction.getAreaName()));
                event.put("data", new JSONArray(data.toString()));
                event.put("userdata", userdata);
                queue.events.add(event);
                // Above CLIENT_QUEUE_MAX the oldest events are dropped; for example, a 501st
                // queued event evicts the first one.
                while (queue.events.size() > CLIENT_QUEUE_MAX) {
                    queue.events.poll();
                }
            }

            if (eventLevel == 2) {
                // Alarm row for the alarm monitor: [level, eventTime, devAlias, eventPointName,
                // eventName, description, photoPath, areaName, cardNo, readerName, verifyModeName,
                // eventNo, pin, personName].
                JSONArray alarmData = new JSONArray();
                alarmData.put(String.valueOf(eventLevel));
                alarmData.put(eventTime);
                alarmData.put(text(accTransaction.getDevAlias()));
                alarmData.put(text(accTransaction.getEventPointName()));
                alarmData.put(eventName);
                alarmData.put(text(PageUtil.i18n(accTransaction.getDescription())));
                alarmData.put(photoPath);
                alarmData.put(text(accTransaction.getAreaName()));
                alarmData.put(text(accTransaction.getCardNo()));
                alarmData.put(text(accTransaction.getReaderName()));
                alarmData.put(verifyModeName);
                alarmData.put(String.valueOf(eventNo));
                alarmData.put(text(accTransaction.getPin()));
                alarmData.put(personName(accTransaction));
                JSONObject alarm = new JSONObject();
                alarm.put("id", uniqueKey);
                alarm.put("areaName", text(accTransaction.getAreaName()));
                // The time is when the alarm was stored, in epoch milliseconds, not the event
                // time.
                alarm.put("time", System.currentTimeMillis());
                alarm.put("data", alarmData);
                alarm.put("userdata", userdata);
                // The field is the uniqueKey, so storing the same event again replaces its row
                // instead of adding a second one.
                Redis.getInstance().hset(ALARM_KEY, uniqueKey, alarm.toString());
            }
        } catch (JSONException e) {
            // JSON errors are logged and not thrown, so the caller is not failed; clients that
            // already got the event keep it.
            logger.error("monitor event of " + accTransaction.getDevSn(), e);
        }
    }

    /** Names of the areas of the user, null for a superuser (all areas). */
    static Set<String> areaNames(AuthUser authUser) {
        // Also null when there is no user; getEventData checks for a missing user on its own and
        // shows nothing in that case.
        if (authUser == null || Boolean.TRUE.equals(authUser.getIsSuperuser())) {
            return null;
        }
        Set<String> names = new HashSet<String>();
        // Areas are matched by name, because queued events carry only the area name.
        for (BaseArea area : authUser.getAreaSet()) {
            names.add(area.getName());
        }
        return names;
    }

    /** "pin(name lastName)", the card number for event 27 (unregistered card), else the device alias. */
    private static String personName(AccTransaction trans) {
        // Example: pin "1001" with name "Ann" and no last name gives "1001(Ann)"; with no names it
        // gives just "1001".
        if (trans.getEventNo() != null && trans.getEventNo().intValue() == 27) {
            return text(trans.getCardNo());
        }
        if (StringUtils.isNotBlank(trans.getPin())) {
            String name = (text(trans.getName()) + " " + text(trans.getLastName())).trim();
            return trans.getPin() + (name.length() > 0 ? "(" + name + ")" : "");
        }
        return text(trans.getDevAlias());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private ClientQueue touch(String clientId) {
        // Blank client ids all share the "default" queue.
        String key = StringUtils.isBlank(clientId) ? "default" : clientId;
        ClientQueue queue = CLIENTS.get(key);
        if (queue == null) {
            queue = new ClientQueue();
            // putIfAbsent makes two first requests from one client share a single queue; the queue
            // built by the second request is discarded.
            ClientQueue old = CLIENTS.putIfAbsent(key, queue);
            if (old != null) {
                queue = old;
            }
        }
        // Refreshed on every call, so a client that keeps polling is never dropped.
        queue.lastAccess = System.currentTimeMillis();
        return queue;
    }

    private static void dropIdleClients() {
        long now = System.currentTimeMillis();
        // Removing through the iterator of the map's value view is allowed while other threads use
        // the map, since its iterators don't throw ConcurrentModificationException.
        for (Iterator<ClientQueue> it = CLIENTS.values().iterator(); it.hasNext();) {
            if (now - it.next().lastAccess > CLIENT_IDLE_MS) {
                it.remove();
            }
        }
    }

    /** Seconds a door or output opens for: the interval given (1 to 254), 5 by default. */
    private static int openSeconds(String interval) {
        int seconds = 5;
        // isNumeric accepts digits only, so "-3" or "2.5" fall back to 5. A digit string too long
        // for an int makes parseInt throw.
        if (StringUtils.isNotBlank(interval) && StringUtils.isNumeric(interval.trim())) {
            seconds = Integer.parseInt(interval.trim());
        }
        // The value is clamped to 1 to 254, which keeps it below KEEP_OPEN; "0" becomes 1.
        return Math.max(1, Math.min(254, seconds));
    }

    /** Waits for the results of the commands; a negative result or none in time counts as failed. */
    private void collectResults(Map<Integer, String> cmdNames, List<String> failed) {
        // No accepted commands means nothing to wait for; this is the case when every point was
        // offline or failed early.
        if (cmdNames.isEmpty()) {
            return;
        }
        // The ids are joined as, for example, "12,13", and the results come back as JSON keyed by
        // command id.
        JSONObject ret = accDevOpBiz.getCmdRet(StringUtils.join(cmdNames.keySet(), ","), CMD_RESULT_TIMEOUT);
        for (Map.Entry<Integer, String> entry : cmdNames.entrySet()) {
            JSONObject cmdRet = ret == null ? null : ret.optJSONObject(String.valueOf(entry.getKey()));
            // A missing result field defaults to -1, so it counts as failed, the same as a missing
            // entry or a missing reply.
            if (cmdRet == null || cmdRet.optInt("result", -1) < 0) {
                failed.add(entry.getValue());
            }
        }
    }

    private static String message(List<String> offline, List<String> failed) {
        if (offline.isEmpty() && failed.isEmpty()) {
            return "${common_op_succeed}";
        }
        // Example: offline [D1] and failed [D2, D3] give "${common_op_failed}
        // D1${common_dev_offlinePrompt} D2,D3".
        StringBuilder msg = new StringBuilder("${common_op_failed}");
        if (!offline.isEmpty()) {
            msg.append(' ').append(StringUtils.join(offline, ",")).append("${common_dev_offlinePrompt}");
        }
        if (!failed.isEmpty()) {
            msg.append(' ').append(StringUtils.join(failed, ","));
        }
        return msg.toString();
    }
}
