/*
 * Checks that settings and data sent by AccDeviceAction reach the panel, as the sim endpoints
 * report its state, and are kept in the database. This covers full sync, time zone and DST, reboot
 * and custom commands, refusal of an offline device, background verification, IO state,
 * master/slave, clearing administrators, and child devices handled through a parent. Each test
 * calls one action method; awaitIdle then returns the panel's options, tables and command log, and
 * row and lastCmd pick out the values to check. putPersonWithLevel writes persons and levels
 * through jdbc, and removePersons deletes them after each test, together with parent links and DST
 * rows.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.opensymphony.xwork2.ActionContext;
import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.entity.AuthUser;
import com.zk.common.exception.ZKBusinessException;

/** Settings and data sent to the devices. */
public class AccDeviceSyncTest extends AccTestSupport {

    private static final String PANEL = "SIMP7200001";

    @Test
    public void syncAllDataSendsPersonsLevelsAndTimeSegments() throws Exception {
        AccDevice dev = putDevice(PANEL);
        putPersonWithLevel(dev, "dsync1", "770011");
        // optBox is passed twice, once for each kind of data to send besides the persons.
        JSONObject reply = callJson(AccDeviceAction.class, "syncAllData", "devIds", dev.getId().toString(),
                "optBox", "accLevel", "optBox", "timeZoneAndHoliday");
        assertEquals("ok", reply.getString("ret"));
        // Once the queue has run, user holds the person's card, userauthorize its door and
        // timezone the time segment.
        JSONObject tables = awaitIdle(PANEL).getJSONObject("tables");
        assertEquals("770011", row(tables.getJSONArray("user"), "Pin", "dsync1").getString("CardNo"));
        // The person's level holds the device's first door, so the authorised door id is expected
        // to be 1.
        assertEquals("1", row(tables.getJSONArray("userauthorize"), "Pin", "dsync1").getString("AuthorizeDoorId"));
        assertEquals("2359", row(tables.getJSONArray("timezone"), "TimezoneId", "1").getString("MonTime1"));
    }

    @Test
    public void timeZoneAndDaylightSavingTimeAreSentAndKept() throws Exception {
        AccDevice dev = putDevice(PANEL);
        String id = dev.getId().toString();
        // The offset is kept as given, both as the panel's MachineTZ option and in
        // acc_device.time_zone.
        assertEquals("ok", callJson(AccDeviceAction.class, "setTimeZone", "devIds", id, "timeZone", "-0530").getString("ret"));
        // The id comes from the same hibernate_sequence the other inserts use.
        int dst = jdbc.queryForObject("select nextval('hibernate_sequence')", Integer.class);
        jdbc.update("insert into acc_dstime (id, name, start_time, end_time) values (?, 'dsyncDst', '03050200', '10050300')", dst);
        assertEquals("ok", callJson(AccDeviceAction.class, "setDSTime", "devIds", id, "dstimeId", "" + dst).getString("ret"));
        JSONObject state = awaitIdle(PANEL);
        assertEquals("-0530", state.getJSONObject("options").getString("MachineTZ"));
        assertEquals("1", state.getJSONObject("options").getString("DaylightSavingTimeOn"));
        assertEquals("03050200", state.getJSONObject("tables").getJSONArray("DSTSetting").getJSONObject(0).getString("StartTime"));
        assertEquals("-0530", jdbc.queryForObject("select time_zone from acc_device where id = ?", String.class, dev.getId()));
        // The DST id sent as text must come back as the stored dstime_id.
        assertEquals(Integer.valueOf(dst), jdbc.queryForObject("select dstime_id from acc_device where id = ?", Integer.class, dev.getId()));

        // without a DST entry the panel's table is deleted and the device keeps none
        assertEquals("ok", callJson(AccDeviceAction.class, "setDSTime", "devIds", id).getString("ret"));
        state = awaitIdle(PANEL);
        assertEquals(0, state.getJSONObject("tables").getJSONArray("DSTSetting").length());
        assertEquals("0", state.getJSONObject("options").getString("DaylightSavingTimeOn"));
        // queryForObject returns null for a NULL column, which is what assertNull checks.
        assertNull(jdbc.queryForObject("select dstime_id from acc_device where id = ?", Integer.class, dev.getId()));
    }

    @Test
    public void rebootAndCustomCommandReachTheOnlinePanel() throws Exception {
        AccDevice dev = putDevice(PANEL);
        assertEquals("ok", callJson(AccDeviceAction.class, "rebootDevice", "ids", dev.getId().toString()).getString("ret"));
        // The reboot must be the newest command in the panel's log.
        assertEquals("CONTROL DEVICE 03000000", lastCmd(awaitIdle(PANEL)));
        // The option name DsyncCustom is used only by this test, so finding its value on the panel
        // shows that the raw command reached it.
        call(AccDeviceAction.class, "issueCustomCmd", "devId", dev.getId().toString(), "issueMode", "2",
                "param", "SET OPTIONS DsyncCustom=7");
        assertEquals("7", awaitIdle(PANEL).getJSONObject("options").getString("DsyncCustom"));
    }

    @Test
    public void rebootRefusesAnOfflineDevice() throws Exception {
        AccDevice dev = putDevice(PANEL);
        // the device under a serial number whose live state says it is offline (connect 2)
        jdbc.update("update acc_device set sn = 'DSYNCOFF1', alias = 'dsyncOffline' where id = ?", dev.getId());
        // The live state is stored as JSON under DEV_RTMONITOR_STATE_ followed by the serial
        // number.
        AccRedisUtil.set("DEV_RTMONITOR_STATE_DSYNCOFF1", "{\"connect\":2}");
        // The length of the log before the call; if it has not grown afterwards, no command
        // reached the panel.
        int logged = simStateNow(PANEL).getJSONArray("log").length();
        try {
            // call invokes the action by reflection, so the action's exception arrives as the
            // cause of an InvocationTargetException, and its message names the device's alias.
            call(AccDeviceAction.class, "rebootDevice", "ids", dev.getId().toString());
            fail("an offline device is not rebooted");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause().getMessage(), e.getCause() instanceof ZKBusinessException
                    && e.getCause().getMessage().contains("dsyncOffline"));
        } finally {
            // The serial number and Redis key are restored before awaitIdle, which reads the state
            // of PANEL.
            AccRedisUtil.del("DEV_RTMONITOR_STATE_DSYNCOFF1");
            jdbc.update("update acc_device set sn = ? where id = ?", PANEL, dev.getId());
        }
        assertEquals(logged, awaitIdle(PANEL).getJSONArray("log").length());
    }

    @Test(expected = IllegalArgumentException.class)
    public void childDevicesNeedTheParentsSubDeviceCount() throws Throwable {
        AccDevice dev = putDevice(PANEL);
        try {
            // This device has no MaxSubCount option, unlike the parent in the child-device test.
            // The cause of the reflection error is rethrown so that expected can match
            // IllegalArgumentException.
            call(AccDeviceAction.class, "authorizeChildDevice", "id", dev.getId().toString(), "devSns", "DSYNCCHILD1");
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void backgroundVerificationNeedsTheLicenceOnlyToBeSwitchedOn() throws Exception {
        AccDevice dev = putDevice(PANEL);
        String id = dev.getId().toString();
        // Switching verification on returns expired. Switching it off with offlineRule 1 succeeds:
        // AutoServerMode becomes 0 on the panel and in the stored options, and OfflineRefuse
        // becomes 1 on reader 4.
        JSONObject reply = callJson(AccDeviceAction.class, "issueBGVerifyParam", "devIds", id, "verifyParam", "1", "offlineRule", "0");
        assertEquals("expired", reply.getString("ret"));
        reply = callJson(AccDeviceAction.class, "issueBGVerifyParam", "devIds", id, "verifyParam", "0", "offlineRule", "1");
        assertEquals("ok", reply.getString("ret"));
        JSONObject state = awaitIdle(PANEL);
        assertEquals("0", state.getJSONObject("options").getString("AutoServerMode"));
        assertEquals("1", row(state.getJSONObject("tables").getJSONArray("ReaderProperty"), "ID", "4").getString("OfflineRefuse"));
        assertEquals("0", jdbc.queryForObject("select option_value from acc_device_option where dev_id = ? and option_name = 'AutoServerMode'",
                String.class, dev.getId()));
    }

    @Test
    public void ioStateDstSwitchAndMasterSlaveReachThePanel() throws Exception {
        AccDevice dev = putDevice(PANEL);
        String id = dev.getId().toString();
        // InOrOutState 1 sets Reader1IOState on the panel and must leave two doors of the device
        // with host_status 1.
        assertEquals("ok", callJson(AccDeviceAction.class, "setDevIOState", "devId", id, "InOrOutState", "1").getString("ret"));
        assertEquals("1", awaitIdle(PANEL).getJSONObject("options").getString("Reader1IOState"));
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from acc_door where dev_id = ? and host_status = 1", Integer.class, dev.getId()));
        // The replies of disableDst and enableDst are not checked; only the panel's option is.
        call(AccDeviceAction.class, "disableDst", "devIds", id);
        assertEquals("0", awaitIdle(PANEL).getJSONObject("options").getString("DaylightSavingTimeOn"));
        call(AccDeviceAction.class, "enableDst", "devIds", id);
        assertEquals("1", awaitIdle(PANEL).getJSONObject("options").getString("DaylightSavingTimeOn"));
        // After setting MasterInbio485, the newest command in the log is the same reboot command
        // that rebootDevice sends.
        assertEquals("ok", callJson(AccDeviceAction.class, "configMasterSlave", "accDevId", id, "masterSlave", "1").getString("ret"));
        JSONObject state = awaitIdle(PANEL);
        assertEquals("1", state.getJSONObject("options").getString("MasterInbio485"));
        assertEquals("CONTROL DEVICE 03000000", lastCmd(state));
    }

    @Test
    public void clearAdministratorResendsThePersonsWithoutPrivilege() throws Exception {
        AccDevice dev = putDevice(PANEL);
        putPersonWithLevel(dev, "dsyncadm", "770021");
        // Gives the person a non-zero privilege in the database, which the panel copy must lose
        // after clearAdministrator.
        jdbc.update("update acc_person set privilege = 14 where id = (select id from pers_person where pin = 'dsyncadm')");
        assertEquals("ok", callJson(AccDeviceAction.class, "clearAdministrator", "id", dev.getId().toString()).getString("ret"));
        assertEquals("0", row(awaitIdle(PANEL).getJSONObject("tables").getJSONArray("user"), "Pin", "dsyncadm").getString("Privilege"));
    }

    @Test
    public void childDeviceIsAuthorizedAttachedAndUpgradedThroughItsParent() throws Exception {
        AccDevice parent = putDevice("SIMC3400002");
        AccDevice child = putDevice(PANEL);
        String[][] options = {{"MaxSubCount", "4"}, {"ServerCommIP", "127.0.0.9"}, {"ServerCommPort", "7001"}};
        for (String[] opt : options) {
            jdbc.update("insert into acc_device_option (id, option_name, option_value, dev_id) values (nextval('hibernate_sequence'), ?, ?, ?)",
                    opt[0], opt[1], parent.getId());
        }
        // Two serial numbers are sent, but only PANEL's DeviceAuthorize row on the parent is
        // checked.
        call(AccDeviceAction.class, "authorizeChildDevice", "id", parent.getId().toString(), "devSns", "DSYNCCH1," + PANEL);
        assertEquals("1", row(awaitIdle("SIMC3400002").getJSONObject("tables").getJSONArray("DeviceAuthorize"), "SN", PANEL).getString("IsAuthorize"));
        assertEquals("ok", callJson(AccDeviceAction.class, "configParentDevice", "id", child.getId().toString(),
                "parentDevId", parent.getId().toString(), "webServerURL", "http://127.0.0.1:8098").getString("ret"));
        assertEquals("ws://127.0.0.9:7001", awaitIdle(PANEL).getJSONObject("options").getString("BestSvrAddress"));
        assertEquals(parent.getId(), jdbc.queryForObject("select parent_id from acc_device where id = ?", Integer.class, child.getId()));
        // The child's reader upgrade goes to the parent. Its last command names the child's SN and
        // size=8, the byte length of the word firmware written into the upload.
        assertEquals("ok", upgradeReaderFirmware(child.getId().toString()).getString("ret"));
        assertTrue(lastCmd(awaitIdle("SIMC3400002")).matches("UPGRADE checksum=\\w+,size=8,url=.*,sn=" + PANEL));
    }

    /** upgradeFirmware as Struts runs it after an upload: a servlet context, a user in session, the uploaded file. */
    private JSONObject upgradeReaderFirmware(String ids) throws Exception {
        // The temp file holds the 8 bytes of firmware in UTF-8, which is where size=8 in the
        // command comes from.
        File upload = File.createTempFile("dsync", ".bin");
        FileUtils.writeStringToFile(upload, "firmware", "UTF-8");
        // New mock objects replace the inherited request and response, so the JSON reply is read
        // from this response alone.
        request = new MockHttpServletRequest();
        response = new MockHttpServletResponse();
        // A fresh ActionContext with an empty map is set for this thread before the request,
        // response and servlet context are attached to it.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(response);
        AuthUser user = new AuthUser();
        user.setUsername("dsync");
        request.getSession().setAttribute("user", user);
        request.addParameter("upgradeType", "reader");
        request.addParameter("devRadio", "reader");
        // The servlet context is rooted at a dsyncweb folder in the temp directory, so any real
        // path the action resolves through it lies there.
        ServletActionContext.setServletContext(new MockServletContext("file:" + System.getProperty("java.io.tmpdir") + "/dsyncweb"));
        // The bean is filled through setters before upgradeFirmware runs, and the method writes
        // its JSON reply into the response.
        AccDeviceAction action = context.getBean(AccDeviceAction.class);
        action.setIds(ids);
        action.setDevFile(upload);
        action.setDevFileFileName("dsync.bin");
        action.setServletRequest(request);
        action.setServletResponse(response);
        action.upgradeFirmware();
        return new JSONObject(response.getContentAsString());
    }

    /** The newest row of the panel table with that value (other tests may have sent older ones). */
    private static JSONObject row(JSONArray rows, String key, String value) throws Exception {
        // Scans from the end, so when there are two Pin=dsync1 rows the later one is returned;
        // optString gives an empty string for a missing key instead of throwing.
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no row " + key + "=" + value + " in " + rows);
    }

    private static String lastCmd(JSONObject state) throws Exception {
        JSONArray log = state.getJSONArray("log");
        // The cmd of the newest log entry, trimmed; an empty log makes getJSONObject(-1) throw.
        return log.getJSONObject(log.length() - 1).getString("cmd").trim();
    }

    /** Removes the persons and levels the tests put in place (a level's door blocks putDevice). */
    @After
    public void removePersons() {
        // Each pin starting with dsync is removed along with the level of the same name.
        for (String pin : jdbc.queryForList("select pin from pers_person where pin like 'dsync%'", String.class)) {
            removePerson(pin);
        }
        // Clears parent_id on every device, not only on the child the parent test attached.
        jdbc.update("update acc_device set parent_id = null");
        jdbc.update("delete from acc_dstime where name like 'dsync%'");
    }

    /**
     * Links and cards are found through a subquery on pers_person, so they are deleted before the
     * person; the level named after the pin, with its door link, goes last.
     */
    private void removePerson(String pin) {
        jdbc.update("delete from acc_level_person where person_id in (select id from pers_person where pin = ?)", pin);
        jdbc.update("delete from pers_card where person_id in (select id from pers_person where pin = ?)", pin);
        jdbc.update("delete from acc_person where id in (select id from pers_person where pin = ?)", pin);
        jdbc.update("delete from pers_person where pin = ?", pin);
        jdbc.update("delete from acc_level_door where level_id in (select id from acc_level where name = ?)", pin);
        jdbc.update("delete from acc_level where name = ?", pin);
    }

    /** A person with a card, in a level holding the first door of the device. */
    private int putPersonWithLevel(AccDevice dev, String pin, String cardNo) {
        // Removes a leftover of an earlier run first, so the inserts below cannot collide with it.
        removePerson(pin);
        // The same id is used for the pers_person row and the acc_person row.
        int personId = jdbc.queryForObject("select nextval('hibernate_sequence')", Integer.class);
        jdbc.update("insert into pers_person (id, pin, name, person_type) values (?, ?, ?, 0)", personId, pin, pin);
        jdbc.update("insert into acc_person (id, disabled, super_auth, privilege, delay_passage, is_set_valid_time)"
                + " values (?, 0, 0, 0, 0, 0)", personId);
        jdbc.update("insert into pers_card (id, card_no, card_type, card_state, person_id)"
                + " values (nextval('hibernate_sequence'), ?, 0, 1, ?)", cardNo, personId);
        int levelId = jdbc.queryForObject("select nextval('hibernate_sequence')", Integer.class);
        // The level takes the pin as its name, which is how removePerson finds it again.
        jdbc.update("insert into acc_level (id, name, timeseg_id, area_id) values (?, ?, 1, 1)", levelId, pin);
        jdbc.update("insert into acc_level_door (level_id, door_id) values (?, ?)", levelId, dev.getDoorList().get(0).getId());
        jdbc.update("insert into acc_level_person (level_id, person_id) values (?, ?)", levelId, personId);
        return personId;
    }

    /** The stand-in's view of the panel once its command queue has run (and a moment more for the last one). */
    private JSONObject awaitIdle(String sn) throws Exception {
        // The result of this first call is discarded; the state is read again by simStateNow after
        // the pause.
        simState(sn);
        Thread.sleep(300);
        return simStateNow(sn);
    }
}
