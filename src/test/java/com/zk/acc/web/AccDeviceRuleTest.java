/*
 * Checks what AccDeviceAction reports about a device (the time zones of its doors, its person
 * usage and near-full state, its RS485 parameters) and how AccDeviceAuthorizeAction lists and
 * authorises a device that reported itself. Fixtures go straight into the database through jdbc.
 * putPersons builds one level on the device's first door and fills it with persons whose pins
 * start with drule. The @After method deletes every drule row, plus the authorisation row and its
 * Redis entry. Page methods leave their results in request attributes, which the tests read back
 * as lists of string rows.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.resources.AccRTDataResource;
import com.zk.acc.util.AccRedisUtil;

/** Device rules and usage, and the device authorisation list. */
public class AccDeviceRuleTest extends AccTestSupport {

    private static final String PANEL = "SIMP7200001";

    /**
     * Only the authorisation test reports this serial number, so its rows can be deleted by sn
     * after every test.
     */
    private static final String AUTH_SN = "DRULEAUTH01";

    /**
     * Link rows go before acc_level, and acc_person before pers_person, because each delete finds
     * its rows through a subquery on a table deleted later.
     */
    @After
    public void removeLeftovers() {
        jdbc.update("delete from acc_level_person where level_id in (select id from acc_level where name = 'drule')");
        jdbc.update("delete from acc_level_door where level_id in (select id from acc_level where name = 'drule')");
        jdbc.update("delete from acc_level where name = 'drule'");
        jdbc.update("delete from acc_person where id in (select id from pers_person where pin like 'drule%')");
        jdbc.update("delete from pers_person where pin like 'drule%'");
        jdbc.update("delete from acc_device_authorize where sn = ?", AUTH_SN);
        AccRedisUtil.delAuth(AUTH_SN);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void queryDevRuleListsTheDoorsTimeZones() throws Exception {
        AccDevice dev = putDevice(PANEL);
        call(AccDeviceAction.class, "queryDevRule", "id", dev.getId().toString());
        // The third entry of a rule row holds both the door label, matched as SN-2, and the name
        // of the time zone.
        List<List<String>> rules = (List<List<String>>) request.getAttribute("ruleList");
        String activeTimeZone = null;
        // If several rows match, the last one wins; when none matches, the assertion message
        // prints the whole list.
        for (List<String> rule : rules) {
            if (rule.get(2).contains(PANEL + "-2")) {
                activeTimeZone = rule.get(2);
            }
        }
        assertTrue(String.valueOf(rules), activeTimeZone != null && activeTimeZone.contains("24-Hour Accessible"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void usageCountsThePersonsWithALevelOnTheDevice() throws Exception {
        AccDevice dev = putDevice(PANEL);
        putPersons(dev, 3);
        call(AccDeviceAction.class, "queryDevUsage", "ids", dev.getId().toString());
        List<List<String>> usage = (List<List<String>>) request.getAttribute("retList");
        // Usage is written as used/capacity, and the three persons from putPersons are the used
        // part.
        assertEquals("3/3000000", usage.get(0).get(1));
        // The action also puts the requested ids back into the request as devIds.
        assertEquals(dev.getId().toString(), request.getAttribute("devIds"));
    }

    @Test
    public void getDevUsageCountsTheUsersOnThePanel() throws Exception {
        AccDevice dev = putDevice(PANEL);
        // Counts the user rows the panel holds now; a missing user table counts as zero.
        JSONArray users = simStateNow(PANEL).getJSONObject("tables").optJSONArray("user");
        int onPanel = users == null ? 0 : users.length();
        // A receiver is started because getDevUsage reads the count from the panel; it is stopped
        // in finally, which also restores the previous app URL.
        AccDeviceReadTest.TableReceiver receiver = new AccDeviceReadTest.TableReceiver(context.getBean(AccRTDataResource.class));
        try {
            JSONObject usage = new JSONObject(call(AccDeviceAction.class, "getDevUsage", "devIds", dev.getId().toString()));
            // The reply maps each device id to its used/capacity string under user.
            assertEquals(onPanel + "/3000000", usage.getJSONObject("user").getString(dev.getId().toString()));
        } finally {
            receiver.stop();
        }
    }

    @Test
    public void aDeviceNearlyFullOfPersonsIsInDanger() throws Exception {
        AccDevice dev = putDevice(PANEL);
        AccDeviceAction action = context.getBean(AccDeviceAction.class);
        assertTrue(action.isUsageOfDangerDev());
        // room for 100 persons (the option counts hundreds), 91 of them used: above 90 %
        jdbc.update("update acc_device_option set option_value = '1' where dev_id = ? and option_name = '~MaxUserCount'", dev.getId());
        putPersons(dev, 91);
        assertFalse(action.isUsageOfDangerDev());
    }

    @Test
    public void aReportedDeviceIsListedAndGrantedAuthority() throws Exception {
        AccRTDataResource resource = context.getBean(AccRTDataResource.class);
        // Calls setDevInfo directly with the fields the authorisation list shows, such as the SN
        // and IP address.
        resource.setDevInfo(new JSONObject().put("SN", AUTH_SN).put("MachineType", 101).put("CommType", 3)
                .put("IPAddress", "127.0.10.99").put("LockCount", "1").put("~DeviceName", "druleDev")
                .put("GATEIPAddress", "127.0.0.1").put("NetMask", "255.0.0.0").put("FirmVer", "AC Ver 5.7"));
        JSONObject listed = authorizeEntry();
        assertEquals("127.0.10.99", listed.getString("ipAddress"));
        assertEquals("false", listed.getString("isAuthorization"));

        // Authority is granted by sn, area and name; afterwards both the list and the Redis auth
        // entry must show it.
        call(AccDeviceAuthorizeAction.class, "grantAuthority", "sn", AUTH_SN, "areaId", "1", "devName", "druleDev");
        assertEquals("true", authorizeEntry().getString("isAuthorization"));
        assertTrue(AccRedisUtil.existsAuth(AUTH_SN));
    }

    /**
     * Scans the JSON array returned by getAll for the AUTH_SN entry and fails with the whole list
     * when it is absent.
     */
    private JSONObject authorizeEntry() throws Exception {
        JSONArray list = new JSONArray(call(AccDeviceAuthorizeAction.class, "getAll"));
        for (int i = 0; i < list.length(); i++) {
            if (AUTH_SN.equals(list.getJSONObject(i).getString("sn"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError(AUTH_SN + " not listed in " + list);
    }

    /** count persons in one level holding the device's first door. */
    private void putPersons(AccDevice dev, int count) {
        // One sequence value becomes the level id, so the door and person links below can refer to
        // it.
        int levelId = jdbc.queryForObject("select nextval('hibernate_sequence')", Integer.class);
        jdbc.update("insert into acc_level (id, name, timeseg_id, area_id) values (?, 'drule', 1, 1)", levelId);
        jdbc.update("insert into acc_level_door (level_id, door_id) values (?, ?)", levelId, dev.getDoorList().get(0).getId());
        // generate_series(1, count) creates all the persons in one insert; for example, count 3
        // gives pins drule1, drule2 and drule3.
        jdbc.update("insert into pers_person (id, pin, name, person_type) select nextval('hibernate_sequence'),"
                + " 'drule' || n, 'drule', 0 from generate_series(1, ?) n", count);
        // Each acc_person row takes the id of its pers_person row.
        jdbc.update("insert into acc_person (id, disabled, super_auth, privilege, delay_passage, is_set_valid_time)"
                + " select id, 0, 0, 0, 0, 0 from pers_person where pin like 'drule%'");
        // Every drule person joins the level, so all of them count as users of the device's first
        // door.
        jdbc.update("insert into acc_level_person (level_id, person_id) select ?, id from pers_person where pin like 'drule%'", levelId);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theRs485AndUsagePagesShowTheValuesOfTheDeviceRows() throws Exception {
        AccDevice dev = putDevice(PANEL);
        AccDeviceAction pageAction = context.getBean(AccDeviceAction.class);   // what the pages call, as the action of their request
        // the panel reached over RS485: port 1, address 3
        jdbc.update("update acc_device set comm_type = 2, com_port = 1, com_address = 3, baudrate = 38400 where id = ?", dev.getId());
        // getRs485Addr puts the device into the accDev request attribute. getDevRS485Param then
        // formats it as COM, port, (address) and baud rate, so port 1, address 3 and 38400 give
        // COM1(3) 38400.
        call(AccDeviceAction.class, "getRs485Addr", "id", dev.getId().toString());
        assertEquals("COM1(3) 38400", pageAction.getDevRS485Param(((AccDevice) request.getAttribute("accDev")).getId(), request));
        // room for 100 persons, 91 of them used
        jdbc.update("update acc_device_option set option_value = '1' where dev_id = ? and option_name = '~MaxUserCount'", dev.getId());
        putPersons(dev, 91);
        call(AccDeviceAction.class, "queryDevUsage", "ids", dev.getId().toString());
        // With ~MaxUserCount set to 1 the capacity reads 100, so 91 persons give 91/100.
        assertEquals("91/100", ((List<List<String>>) request.getAttribute("retList")).get(0).get(1));
        assertFalse(pageAction.isUsageOfDangerDev());   // the page shows usageInDangerRange = true
    }
}
