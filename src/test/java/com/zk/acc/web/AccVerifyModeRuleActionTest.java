/*
 * Tests verify-mode rules end to end: creating and renaming a rule, binding doors to it, and the
 * DiffTimezoneVS and DoorVSTimezone rows the panel gets. A panel is told it holds verify-mode
 * rules by setting the flag of support function 12 in its AccSupportFunList option straight in the
 * database; a panel without that flag is shown to get nothing. waitForPanelRow waits for a panel
 * row to appear or to go, and offersTimeSeg1 reads which time segments the rule editor offers.
 * Rule names start with jrVm so that the @After method can remove them.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;

/** Verify-mode rules, their doors, and their tables in the panels. */
public class AccVerifyModeRuleActionTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    @After
    public void dropRules() {
        // Door links are deleted before the rules, as they point at the rule ids chosen by name.
        jdbc.update("delete from acc_verify_mode_rule_door where rule_id in (select id from acc_verify_mode_rule where name like 'jrVm%')");
        jdbc.update("delete from acc_verify_mode_rule where name like 'jrVm%'");
    }

    @Test
    public void addsDoorsToARuleAndSendsItToThePanel() throws Exception {
        AccDevice dev = putDevice(SN);
        // the panel as one that holds verify-mode rules (support function 12)
        jdbc.update("update acc_device_option set option_value = overlay(option_value placing '1' from 13 for 1) where dev_id = ? and option_name = 'AccSupportFunList'", dev.getId());
        Integer door1 = jdbc.queryForObject("select id from acc_door where dev_id = ? and door_no = 1", Integer.class, dev.getId());

        assertEquals("ok", callJson(AccVerifyModeRuleAction.class, "edit", "accVerifyModeRule.name", "jrVmRule",
                "accVerifyModeRule.timeSeg.id", "1").getString("ret"));
        Integer ruleId = jdbc.queryForObject("select id from acc_verify_mode_rule where name = 'jrVmRule'", Integer.class);
        // Once a rule uses time segment 1, the segment is no longer offered for a new rule (no id)
        // but is still offered to that rule itself.
        assertFalse(offersTimeSeg1(""));
        assertTrue(offersTimeSeg1(ruleId.toString()));
        call(AccVerifyModeRuleAction.class, "filterDoor", "id", ruleId.toString());
        // filterDoorIds lists the doors to leave out of the door picker; door 1 is not yet in it.
        assertFalse(Arrays.asList(request.getAttribute("filterDoorIds").toString().split(",")).contains(door1.toString()));

        assertEquals("ok", callJson(AccVerifyModeRuleAction.class, "addDoor", "ruleId", ruleId.toString(), "doorIds", door1.toString()).getString("ret"));
        // The rule goes to the panel under its own id with time zone 1, and door 1 is bound to it.
        assertEquals("1", waitForPanelRow(SN, "DiffTimezoneVS", "ID", ruleId.toString(), true).getString("TimezoneID"));
        assertEquals("1", waitForPanelRow(SN, "DoorVSTimezone", "VSTimezoneID", ruleId.toString(), true).getString("DoorID"));
        call(AccVerifyModeRuleAction.class, "filterDoor", "id", ruleId.toString());
        // After it is added, door 1 is in the list to leave out.
        assertTrue(Arrays.asList(request.getAttribute("filterDoorIds").toString().split(",")).contains(door1.toString()));

        // renaming keeps the rule's doors
        callJson(AccVerifyModeRuleAction.class, "edit", "accVerifyModeRule.id", ruleId.toString(),
                "accVerifyModeRule.name", "jrVmRule2", "accVerifyModeRule.timeSeg.id", "1");
        // Saving the rule again under a new name leaves its single door link in place.
        assertEquals(1, jdbc.queryForObject("select count(*) from acc_verify_mode_rule_door where rule_id = ?", Integer.class, ruleId).intValue());
        assertTrue(call(AccVerifyModeRuleAction.class, "getAll", "accVerifyModeRule.name", "jrVmRule2").contains("jrVmRule2"));

        assertEquals("ok", callJson(AccVerifyModeRuleAction.class, "delDoor", "ruleId", ruleId.toString(), "doorIds", door1.toString()).getString("ret"));
        // Removing the door takes the DoorVSTimezone row off the panel.
        waitForPanelRow(SN, "DoorVSTimezone", "VSTimezoneID", ruleId.toString(), false);
        // The rule is deleted by leftIds, not ids.
        assertEquals("ok", callJson(AccVerifyModeRuleAction.class, "del", "leftIds", ruleId.toString()).getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_verify_mode_rule where id = ?", Integer.class, ruleId).intValue());
    }

    /** The time segments offered to the rule (id) hold time segment 1. */
    private boolean offersTimeSeg1(String id) throws Exception {
        // Passing "" asks for the segments a new rule may use.
        JSONArray segs = new JSONArray(call(AccVerifyModeRuleAction.class, "getTimeSegJSONWithoutRule", "id", id));
        for (int i = 0; i < segs.length(); i++) {
            if (segs.getJSONObject(i).getInt("id") == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void leavesPanelsWithoutRulesAloneAndChecksNames() throws Exception {
        AccDevice dev = putDevice("SIMC3400002");
        Integer door1 = jdbc.queryForObject("select id from acc_door where dev_id = ? and door_no = 1", Integer.class, dev.getId());
        callJson(AccVerifyModeRuleAction.class, "edit", "accVerifyModeRule.name", "jrVmPlain", "accVerifyModeRule.timeSeg.id", "1");
        Integer ruleId = jdbc.queryForObject("select id from acc_verify_mode_rule where name = 'jrVmPlain'", Integer.class);
        call(AccVerifyModeRuleAction.class, "filterDoor", "id", ruleId.toString());
        // On a panel without the rule support flag, door 1 is left out of the door picker.
        assertTrue(Arrays.asList(request.getAttribute("filterDoorIds").toString().split(",")).contains(door1.toString()));
        callJson(AccVerifyModeRuleAction.class, "addDoor", "ruleId", ruleId.toString(), "doorIds", door1.toString());
        // The pause gives any command sent for this rule time to reach the panel before its
        // absence is checked.
        Thread.sleep(500);
        waitForPanelRow("SIMC3400002", "DiffTimezoneVS", "ID", ruleId.toString(), false);

        // isExist answers "false" for a name in use and "true" for a free one.
        assertEquals("false", call(AccVerifyModeRuleAction.class, "isExist", "accVerifyModeRule.name", "jrVmPlain"));
        assertEquals("true", call(AccVerifyModeRuleAction.class, "isExist", "accVerifyModeRule.name", "jrVmFree"));
        assertTrue(call(AccVerifyModeRuleAction.class, "getVerifyMode").startsWith("{"));
    }

    @Test
    public void sendsTheVerifyModeOfEachIntervalInTheRuleRow() throws Exception {
        AccDevice dev = putDevice(SN);
        jdbc.update("update acc_device_option set option_value = overlay(option_value placing '1' from 13 for 1) where dev_id = ? and option_name = 'AccSupportFunList'", dev.getId());
        Integer door2 = jdbc.queryForObject("select id from acc_door where dev_id = ? and door_no = 2", Integer.class, dev.getId());
        // Each day holds the verify modes of its three intervals separated by semicolons: Monday
        // "1;3;0" sends 3 as MonVerifyMode2.
        callJson(AccVerifyModeRuleAction.class, "edit", "accVerifyModeRule.name", "jrVmModes", "accVerifyModeRule.timeSeg.id", "1",
                "accVerifyModeRule.sunday", "4;0;0", "accVerifyModeRule.monday", "1;3;0", "accVerifyModeRule.holidayType3", "15;0;0");
        Integer ruleId = jdbc.queryForObject("select id from acc_verify_mode_rule where name = 'jrVmModes'", Integer.class);
        callJson(AccVerifyModeRuleAction.class, "addDoor", "ruleId", ruleId.toString(), "doorIds", door2.toString());
        JSONObject row = waitForPanelRow(SN, "DiffTimezoneVS", "ID", ruleId.toString(), true);
        assertEquals("4", row.getString("SunVerifyMode1"));
        assertEquals("3", row.getString("MonVerifyMode2"));
        assertEquals("15", row.getString("Hol3VerifyMode1"));
        // Tuesday, not given in the form, is sent as mode 0.
        assertEquals("0", row.getString("TueVerifyMode1"));
    }
}
