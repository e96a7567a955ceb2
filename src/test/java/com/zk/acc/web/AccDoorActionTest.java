/*
 * Tests the door action against a simulated panel with serial SN. Each test calls action methods
 * by name with name/value request parameters and checks the returned text or JSON, request
 * attributes set by the action, rows read through jdbc, and in one case the panel's own
 * DoorParameters table. Rows a test needs beforehand are saved inside a TransactionTemplate,
 * because sessionFactory.getCurrentSession() needs a transaction bound. businessError turns a
 * refused call into the ZKBusinessException it threw, so the message can be compared.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;
import org.springframework.transaction.support.TransactionTemplate;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.acc.entity.AccPerson;
import com.zk.common.exception.ZKBusinessException;
import com.zk.base.entity.BaseArea;
import com.zk.common.util.PageUtil;
import com.zk.pers.entity.PersPerson;

/** Doors (list, tree, edit with apply-to, checks, verify modes, enable/disable, filters). */
public class AccDoorActionTest extends AccTestSupport {

    /**
     * Door names are built as SN + "-1" and SN + "-2", and the tests find door ids by those names
     * through doorId.
     */
    private static final String SN = "SIMP7200001";

    /** The ZKBusinessException the action method threw (fails when it threw none). */
    private ZKBusinessException businessError(String method, String... params) throws Exception {
        try {
            // A failure inside the action reaches here wrapped in InvocationTargetException, whose
            // cause is the action's own exception.
            call(AccDoorAction.class, method, params);
        } catch (InvocationTargetException e) {
            // Only a business refusal is returned; any other cause is rethrown, so an unrelated
            // error still fails the test instead of passing as a refusal.
            if (e.getCause() instanceof ZKBusinessException) {
                return (ZKBusinessException) e.getCause();
            }
            throw e;
        }
        // Reached only when the action returned normally; fail throws, so the return after it just
        // satisfies the compiler.
        fail(method + " was not refused");
        return null;
    }

    @Test
    public void editAppliedToTheDevicesOtherDoorReachesThePanel() throws Exception {
        AccDevice dev = putDevice(SN);
        int door1 = doorId(SN + "-1");
        String grid = call(AccDoorAction.class, "getAll");
        assertTrue(grid, grid.contains(SN + "-1") && grid.contains(SN + "-2"));

        // Varies per run between 10 and 89 (10 + epoch seconds mod 80; e.g. second 1000 gives 1000
        // % 80 = 40, so "50"), so a value left by an earlier run cannot make the asserts pass.
        String lockDelay = String.valueOf(10 + System.currentTimeMillis() / 1000 % 80);
        // applyTo "1" asks the edit to copy these settings to the device's other door as well; the
        // asserts below check door 2 in the database and on the panel.
        JSONObject ret = callJson(AccDoorAction.class, "edit", "applyTo", "1", "accDoor.id", "" + door1,
                "accDoor.device.id", "" + dev.getId(), "accDoor.doorNo", "1", "accDoor.name", "jdoorFront",
                "accDoor.lockDelay", lockDelay, "accDoor.actionInterval", "2", "accDoor.sensorDelay", "15",
                "accDoor.doorSensorStatus", "0", "accDoor.verifyMode", "0", "accDoor.activeTimeSeg.id", "1",
                "accDoor.wgInputFmt.id", "1", "accDoor.backLock", "true", "accDoor.inApbDuration", "0",
                "accDoor.latchDoorType", "1", "accDoor.latchTimeOut", "15");
        assertEquals(ret.toString(), "ok", ret.getString("ret"));
        assertEquals(lockDelay, jdbc.queryForObject("select lock_delay from acc_door where id = ?", String.class, door1));
        assertEquals("jdoorFront", jdbc.queryForObject("select name from acc_door where id = ?", String.class, door1));
        // applied to door 2 of the same device, in the database and on the panel
        assertEquals(lockDelay, jdbc.queryForObject("select lock_delay from acc_door where name = ?", String.class, SN + "-2"));
        // The panel state holds DoorParameters as rows of ID, Name, Value and DevID; the loop
        // keeps the DoorDrivertime value of door 2 of this device.
        JSONArray params = simState(SN).getJSONObject("tables").getJSONArray("DoorParameters");
        String door2Driver = null;
        for (int i = 0; i < params.length(); i++) {
            JSONObject row = params.getJSONObject(i);
            if ("2".equals(row.getString("ID")) && "DoorDrivertime".equals(row.getString("Name"))
                    && dev.getId().toString().equals(row.getString("DevID"))) {
                door2Driver = row.getString("Value");
            }
        }
        // Stays null, and fails here, when the panel has no such row.
        assertEquals(lockDelay, door2Driver);
    }

    @Test
    public void editPageNameCheckTreeAndVerifyModes() throws Exception {
        final AccDevice dev = putDevice(SN);
        // getById leaves its page flags as request attributes, read back on the next two lines.
        call(AccDoorAction.class, "getById", "id", "" + doorId(SN + "-1"));
        assertEquals(Boolean.TRUE, request.getAttribute("delayOpenDoorFunOn"));
        assertEquals(Boolean.FALSE, request.getAttribute("userOpenDoorDelayFunOn"));

        // Answers "false" for a name already used (door 2's) and "true" for a free one.
        assertEquals("false", call(AccDoorAction.class, "doorNameExist", "accDoor.name", SN + "-2"));
        assertEquals("true", call(AccDoorAction.class, "doorNameExist", "accDoor.name", "jdoorNoSuchDoor"));

        // The tree's first item is the device node; its own items are the doors, door 1 first.
        JSONObject tree = callJson(AccDoorAction.class, "getDoorTreeJson", "dev", "" + dev.getId(), "type", "all");
        JSONArray doors = tree.getJSONArray("item").getJSONObject(0).getJSONArray("item");
        assertEquals(tree.toString(), 2, doors.length());
        assertEquals(SN + "-1", doors.getJSONObject(0).getString("text"));

        // the verify modes the device reported
        new TransactionTemplate(transactionManager).execute(status -> {
            // Saved as 4 then 1, yet the assert below expects jdoorMode1 first, so getVerifyMode
            // must order by verify number, not by insertion.
            for (short no : new short[] { 4, 1 }) {
                AccDeviceVerifyMode mode = new AccDeviceVerifyMode();
                mode.setDevice(dev);
                mode.setVerifyNo(no);
                mode.setName("jdoorMode" + no);
                sessionFactory.getCurrentSession().save(mode);
            }
            return null;
        });
        JSONArray modes = new JSONArray(call(AccDoorAction.class, "getVerifyMode", "devId", "" + dev.getId()));
        assertEquals(modes.toString(), 2, modes.length());
        assertEquals("jdoorMode1", modes.getJSONObject(0).getString("verifyModeName"));
    }

    @Test
    public void aDurressPasswordMustDifferFromEveryPersonsPassword() throws Exception {
        // Removes person jdoor1 from earlier runs; acc_person rows are found by id through
        // pers_person, so they go first.
        jdbc.update("delete from acc_person where id in (select id from pers_person where pin = 'jdoor1')");
        jdbc.update("delete from pers_person where pin = 'jdoor1'");
        new TransactionTemplate(transactionManager).execute(status -> {
            PersPerson person = new PersPerson();
            person.setPin("jdoor1");
            person.setPersonPwd("731904");
            sessionFactory.getCurrentSession().save(person);
            AccPerson accPerson = new AccPerson();
            accPerson.setPerson(person);
            sessionFactory.getCurrentSession().save(accPerson);
            return null;
        });
        // Answers "false" when the force password equals a stored person password, "true"
        // otherwise.
        assertEquals("false", call(AccDoorAction.class, "checkPwd", "accDoor.forcePwd", "731904"));
        assertEquals("true", call(AccDoorAction.class, "checkPwd", "accDoor.forcePwd", "731905"));
    }

    @Test
    public void aDisabledDoorIsHiddenAndCannotBeEnabledWithoutLicence() throws Exception {
        putDevice(SN);
        int door2 = doorId(SN + "-2");
        callJson(AccDoorAction.class, "disable", "ids", "" + door2);
        assertFalse(jdbc.queryForObject("select enabled from acc_door where id = ?", Boolean.class, door2));
        // the selection lists (filterIds given) show enabled doors only
        String grid = call(AccDoorAction.class, "getAll", "filterIds", "-1");
        assertTrue(grid, grid.contains(SN + "-1") && !grid.contains(SN + "-2"));

        // Enabling is refused with the no-licence message, and the next line checks the door
        // stayed disabled.
        assertEquals(PageUtil.i18n("${auth_license_noLicense}"), businessError("enable", "ids", "" + door2).getMessage());
        assertFalse(jdbc.queryForObject("select enabled from acc_door where id = ?", Boolean.class, door2));
    }

    @Test
    public void attendanceAndParkingFilters() throws Exception {
        putDevice(SN);
        final AccDevice other = putDevice("SIMC3400002");
        // Areas from earlier runs are removed; the new code carries nanoTime so it cannot collide
        // with one.
        jdbc.update("delete from base_area where code like 'jdoorArea%'");
        new TransactionTemplate(transactionManager).execute(status -> {
            BaseArea area = new BaseArea();
            area.setCode("jdoorArea" + System.nanoTime());
            area.setName(area.getCode());
            // The new area is a child of area 1, and the second panel is moved into it.
            area.setParent(sessionFactory.getCurrentSession().get(BaseArea.class, 1));
            sessionFactory.getCurrentSession().save(area);
            other.setBaseArea(area);
            sessionFactory.getCurrentSession().update(other);
            return null;
        });
        List<String> door1 = Arrays.asList("" + doorId(SN + "-1"));
        // doors outside the area are filtered out
        call(AccDoorAction.class, "filterDoorForAtt", "areaId", "1");
        // filterDoorIds is a comma-separated id list; the second panel's door 1 must be in it and
        // the first panel's door 1 must not.
        List<String> filtered = Arrays.asList(((String) request.getAttribute("filterDoorIds")).split(","));
        assertTrue(filtered.contains("" + doorId("SIMC3400002-1")) && !filtered.containsAll(door1));
        // the panel does not support parking (function 7): its doors are filtered out
        call(AccDoorAction.class, "filterDoorForPark");
        // After the parking filter the first panel's door 1 is in the list.
        assertTrue(Arrays.asList(((String) request.getAttribute("filterDoorIds")).split(",")).containsAll(door1));
    }
}
