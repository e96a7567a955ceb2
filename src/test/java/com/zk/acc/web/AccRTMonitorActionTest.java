/*
 * Tests the remote control of doors and aux outputs and the live monitor of AccRTMonitorAction
 * against a simulated panel. Each control call is checked twice: by the last command in the
 * panel's log, as "text -> result", and by the door or aux state that getDevStateData reads back.
 * In the commands shown, the second byte follows the door or aux number, the third is 01 for a
 * door and 02 for an aux output, and the last is the interval. The last test posts a real-time
 * event line and a stored transaction, and reads them back through the event feed and the person
 * info.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;
import org.springframework.transaction.support.TransactionTemplate;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.resources.AccRTDataResource;
import com.zk.common.util.PageUtil;

/**
 * Remote control of doors and aux outputs (CONTROL DEVICE commands to the panel) and the
 * live monitor (doors and aux points with their state from Redis, events, person info).
 */
public class AccRTMonitorActionTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    /** The last command the panel ran and its result, "text -> result". */
    private String lastCmd(String sn) throws Exception {
        JSONArray log = simState(sn).getJSONArray("log");
        JSONObject last = log.getJSONObject(log.length() - 1);
        // The log's last entry is the newest command; the text is trimmed because the panel may
        // pad it.
        return last.getString("cmd").trim() + " -> " + last.getInt("result");
    }

    private String id(String table, String name) {
        // The table name is part of the SQL text and the name is bound. queryForObject needs
        // exactly one matching row.
        return "" + jdbc.queryForObject("select id from " + table + " where name = ?", Integer.class, name);
    }

    /**
     * A field of the live state of a door or aux point of the panel SN, once it has the expected
     * value: other device-service stand-ins writing the same Redis key (when several runs share
     * one Redis) may hide the panel's state, which it writes again when it reconnects.
     */
    private String live(String kind, String id, String field, String expected) throws Exception {
        String value = liveState(kind, id).getString(field);
        // The panel is reconnected at most five times; after that the last value read is returned
        // as it is, so the assertion shows what was seen.
        for (int i = 0; i < 5 && !expected.equals(value); i++) {
            sim("sim/connect", new JSONObject().put("sn", SN));
            value = liveState(kind, id).getString(field);
        }
        return value;
    }

    /** The live state (of getDevStateData) of the door or aux point with this id. */
    private JSONObject liveState(String kind, String id) throws Exception {
        // clientId "jrtm" names this test's reader of the state. When no entry has the id, null
        // comes back and the caller's getString would fail.
        JSONArray states = callJson(AccRTMonitorAction.class, "getDevStateData", "clientId", "jrtm").getJSONArray(kind);
        for (int i = 0; i < states.length(); i++) {
            if (id.equals(states.getJSONObject(i).getString("id"))) {
                return states.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void openAndCloseADoorRemotely() throws Exception {
        putDevice(SN);
        String door1 = id("acc_door", SN + "-1");
        JSONObject ret = callJson(AccRTMonitorAction.class, "openDoor", "ids", door1, "openInterval", "20");
        assertEquals(ret.toString(), PageUtil.i18n("${common_op_succeed}"), ret.getString("msg"));
        // The interval 20 appears as the last byte 14, which is 20 in hex.
        assertEquals("CONTROL DEVICE 01010114 -> 0", lastCmd(SN));
        assertEquals("unlocked", live("doorStates", door1, "image", "unlocked"));
        assertEquals("1", liveState("doorStates", door1).getString("relay"));
        // Door 2 of the same panel keeps relay 0, so only the chosen door was driven.
        assertEquals("0", live("doorStates", id("acc_door", SN + "-2"), "relay", "0"));

        callJson(AccRTMonitorAction.class, "closeDoor", "ids", door1);
        // Closing sends the same command with interval 00.
        assertEquals("CONTROL DEVICE 01010100 -> 0", lastCmd(SN));
        assertEquals("0", live("doorStates", door1, "relay", "0"));
    }

    @Test
    public void normalOpenLockAndCancelAlarm() throws Exception {
        putDevice(SN);
        String door2 = id("acc_door", SN + "-2");
        callJson(AccRTMonitorAction.class, "normalOpenDoor", "ids", door2);
        // FF as the last byte means normal open instead of a number of seconds.
        assertEquals("CONTROL DEVICE 010201FF -> 0", lastCmd(SN));
        callJson(AccRTMonitorAction.class, "enableNormalOpenDoor", "ids", door2);
        // Enabling and disabling normal open differ only in the third byte, 01 or 00, and locking
        // and unlocking follow the same pattern.
        assertEquals("CONTROL DEVICE 04020100 -> 0", lastCmd(SN));
        callJson(AccRTMonitorAction.class, "disableNormalOpenDoor", "ids", door2);
        assertEquals("CONTROL DEVICE 04020000 -> 0", lastCmd(SN));
        callJson(AccRTMonitorAction.class, "lockDoor", "ids", door2);
        assertEquals("CONTROL DEVICE 05020100 -> 0", lastCmd(SN));
        callJson(AccRTMonitorAction.class, "unLockDoor", "ids", door2);
        assertEquals("CONTROL DEVICE 05020000 -> 0", lastCmd(SN));
        // both doors of the panel selected: its alarms are cancelled once
        JSONObject ret = callJson(AccRTMonitorAction.class, "cancelAlarm", "ids", id("acc_door", SN + "-1") + "," + door2);
        assertEquals(ret.toString(), PageUtil.i18n("${common_op_succeed}"), ret.getString("msg"));
        JSONArray log = simState(SN).getJSONArray("log");
        assertEquals("CONTROL DEVICE 02000000", log.getJSONObject(log.length() - 1).getString("cmd").trim());
        // The entry before the cancel is still the unlock, which shows that only one cancel was
        // sent.
        assertEquals("CONTROL DEVICE 05020000", log.getJSONObject(log.length() - 2).getString("cmd").trim());
    }

    @Test
    public void lockIsRefusedForAPanelWithoutRemoteLockAndOfflinePanelsAreNamed() throws Exception {
        // Puts back the serial number in case a run stopped between the rename below and the line
        // that restores it.
        jdbc.update("update acc_device set sn = 'SIMC3400002' where sn = 'JRTMOFFLINE1'");
        putDevice("SIMC3400002");
        String door = id("acc_door", "SIMC3400002-1");
        // the confirmation page names it as not supporting the command
        call(AccDoorAction.class, "getDoorIds", "type", "lockDoor", "ids", door);
        assertEquals("SIMC3400002-1", request.getAttribute("notSupportDoorsName"));
        // With its only door unsupported, no ids are left to confirm.
        assertEquals("", request.getAttribute("retIds"));
        int before = simState("SIMC3400002").getJSONArray("log").length();
        String msg = callJson(AccRTMonitorAction.class, "lockDoor", "ids", door).getString("msg");
        assertTrue(msg, msg.startsWith(PageUtil.i18n("${common_op_failed}")) && msg.contains("SIMC3400002-1"));
        // An unchanged log length shows the lock was refused before anything reached the panel.
        assertEquals(before, simState("SIMC3400002").getJSONArray("log").length());

        // a device the device service has no live state of is offline
        jdbc.update("update acc_device set sn = 'JRTMOFFLINE1' where sn = 'SIMC3400002'");
        msg = callJson(AccRTMonitorAction.class, "openDoor", "ids", door).getString("msg");
        assertTrue(msg, msg.contains("SIMC3400002-1" + PageUtil.i18n("${common_dev_offlinePrompt}")));
        assertEquals("offline", liveState("doorStates", door).getString("image"));
        jdbc.update("update acc_device set sn = 'SIMC3400002' where sn = 'JRTMOFFLINE1'");
    }

    @Test
    public void auxOutputsAndTheirLiveState() throws Exception {
        putDevice(SN);
        String aux1 = id("acc_auxout", SN + "-AuxOut-1");
        JSONArray all = new JSONArray(call(AccRTMonitorAction.class, "getAllAuxOut"));
        assertTrue(all.toString(), all.toString().contains(SN + "-AuxOut-2"));
        assertTrue(call(AccRTMonitorAction.class, "getAllAuxIn").contains(SN + "-AuxIn-2"));
        assertTrue(call(AccRTMonitorAction.class, "getAllDoor").contains(SN + "-2"));

        callJson(AccRTMonitorAction.class, "openAuxOut", "ids", aux1, "openInterval", "30");
        // The interval 30 appears as 1E, which is 30 in hex.
        assertEquals("CONTROL DEVICE 0101021E -> 0", lastCmd(SN));
        assertEquals("opened", live("auxOutStates", aux1, "image", "opened"));
        callJson(AccRTMonitorAction.class, "closeAuxOut", "ids", aux1);
        assertEquals("CONTROL DEVICE 01010200 -> 0", lastCmd(SN));
        assertEquals("closed", live("auxOutStates", aux1, "image", "closed"));
        callJson(AccRTMonitorAction.class, "auxOutNormalOpen", "ids", aux1);
        assertEquals("CONTROL DEVICE 010102FF -> 0", lastCmd(SN));
    }

    @Test
    public void eventsReachTheMonitorAndPersonInfo() throws Exception {
        putDevice(SN);
        // A first read for this client id, so that the read after the event returns only that
        // event.
        callJson(AccRTMonitorAction.class, "getEventData", "clientId", "jrtmEvents");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The index comes from the clock, ranging from 0 to 999999, so repeated runs post
        // different indexes.
        int index = (int) (System.currentTimeMillis() % 1000000);
        // a person verified at door 1 (event 0), as the device service reports it
        context.getBean(AccRTDataResource.class).setRTLog(new JSONObject().put(SN, "time=" + time
                + "\tpin=jrtm77\tcardno=0\teventaddr=1\tevent=0\tinoutstatus=0\tverifytype=1\tindex=" + index + "\r\n"));
        JSONArray rows = callJson(AccRTMonitorAction.class, "getEventData", "clientId", "jrtmEvents").getJSONArray("rows");
        assertEquals(rows.toString(), 1, rows.length());
        JSONArray data = rows.getJSONObject(0).getJSONArray("data");
        assertEquals(time, data.getString(0));
        // In an event row, column 0 holds the time and column 12 holds the pin.
        assertEquals("jrtm77", data.getString(12));
        // A second read gets nothing, so each event goes to a client id only once.
        assertEquals(0, callJson(AccRTMonitorAction.class, "getEventData", "clientId", "jrtmEvents").getJSONArray("rows").length());

        // the newest stored events with a person
        new TransactionTemplate(transactionManager).execute(status -> {
            AccTransaction trans = new AccTransaction();
            trans.setPin("jrtm78");
            trans.setName("Ann");
            trans.setDevSn(SN);
            trans.setAreaName(jdbc.queryForObject("select name from base_area where id = 1", String.class));
            // The time is one minute ahead, so this transaction is newer than any stored by the
            // test run and comes first in the person info.
            trans.setEventTime(new Timestamp(System.currentTimeMillis() + 60000));
            // nanoTime keeps the unique key distinct across runs.
            trans.setUniqueKey("jrtm78_" + System.nanoTime());
            sessionFactory.getCurrentSession().save(trans);
            return null;
        });
        JSONObject info = callJson(AccRTMonitorAction.class, "getPersonInfo");
        assertEquals(info.toString(), "jrtm78", info.getJSONArray("data").getJSONObject(0).getString("pin"));
        assertEquals("Ann", info.getJSONArray("data").getJSONObject(0).getString("personName"));
    }
}
