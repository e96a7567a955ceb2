/*
 * Tests the linkage action on a simulated panel: the trigger and the input and output points are
 * read from the action's own JSON, a linkage is stored through edit, and its database rows and the
 * panel's inoutfun rows, keyed by linkage index, are checked. Editing replaces the panel rows and
 * deleting removes them, both awaited with waitForPanelRow. After each test, dropLinkages deletes
 * every linkage named jrLink through the action's del, as the tests themselves do.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.biz.IAccDeviceEventBiz;
import com.zk.acc.entity.AccDevice;

/** Linkages of a panel, their trigger options and in/out points, and their rows in the panel. */
public class AccLinkageActionTest extends AccTestSupport {

    private static final String SN = "SIMC3400002";

    @After
    public void dropLinkages() throws Exception {
        // Ids are read first and deleted one by one, each through the action's del.
        List<Integer> ids = jdbc.queryForList("select id from acc_linkage where name like 'jrLink%'", Integer.class);
        for (Integer id : ids) {
            call(AccLinkageAction.class, "del", "ids", id.toString());
        }
    }

    @Test
    public void addsALinkageToThePanelAndDeletesIt() throws Exception {
        // The device gets event types first, so the linkage editor has triggers to offer.
        AccDevice dev = putDeviceWithEvents();
        String devId = dev.getId().toString();
        String trigger = doorTrigger(devId);
        // Lists the points for this trigger: inputs, outputDoors and outputAuxOuts, plus the input
        // type.
        JSONObject points = new JSONObject(call(AccLinkageAction.class, "getInOutInfo", "devId", devId, "triggerOpt", trigger));
        assertEquals("accDoor", points.getString("inputType"));
        assertEquals(4, points.getJSONArray("outputAuxOuts").length());
        String door1 = points.getJSONArray("inputs").getJSONObject(0).getString("id");
        // The second output door, so output and input differ.
        String door2 = points.getJSONArray("outputDoors").getJSONObject(1).getString("id");
        String auxOut1 = points.getJSONArray("outputAuxOuts").getJSONObject(0).getString("id");

        // One door output and one aux output give two inout rows and two linkage indexes.
        assertEquals("ok", callJson(AccLinkageAction.class, "edit", linkage("jrLinkOne", devId, door1, door2, auxOut1, trigger)).getString("ret"));
        Integer id = jdbc.queryForObject("select id from acc_linkage where name = 'jrLinkOne'", Integer.class);
        assertEquals(2, jdbc.queryForObject("select count(*) from acc_linkage_inout where linkage_id = ?", Integer.class, id).intValue());
        List<Integer> indexes = jdbc.queryForList("select linkage_index from acc_linkage_index where linkage_id = ?", Integer.class, id);
        assertEquals(2, indexes.size());
        // The panel row for the first index carries the trigger as EventType and door 1 as InAddr
        // "1".
        JSONObject row = waitForPanelRow(SN, "inoutfun", "Index", indexes.get(0).toString(), true);
        assertEquals(trigger, row.getString("EventType"));
        assertEquals("1", row.getString("InAddr"));
        assertTrue(call(AccLinkageAction.class, "getAll", "accLinkage.name", "jrLinkOne").contains("jrLinkOne"));

        // With an empty linkageId, every linkage already using this trigger and input is reported
        // as a conflict.
        JSONArray conflicts = new JSONArray(call(AccLinkageAction.class, "checkTriggerOpt", "devId", devId,
                "triggerOpt", trigger, "inAddr", door1, "linkageId", ""));
        assertEquals("jrLinkOne", conflicts.getJSONObject(0).getString("linkageName"));
        // Passing the linkage's own id leaves it out, so nothing conflicts.
        assertEquals("[]", call(AccLinkageAction.class, "checkTriggerOpt", "devId", devId,
                "triggerOpt", trigger, "inAddr", door1, "linkageId", id.toString()));

        // edited to open the door only: the panel's rows are replaced
        callJson(AccLinkageAction.class, "edit", linkageWithId(id, linkage("jrLinkOne", devId, door1, door2, "", trigger)));
        assertEquals(1, jdbc.queryForObject("select count(*) from acc_linkage_inout where linkage_id = ?", Integer.class, id).intValue());
        waitForPanelRow(SN, "inoutfun", "Index", indexes.get(1).toString(), false);
        // The indexes are read again, because the edit may have renumbered them.
        indexes = jdbc.queryForList("select linkage_index from acc_linkage_index where linkage_id = ?", Integer.class, id);
        assertEquals(1, indexes.size());
        waitForPanelRow(SN, "inoutfun", "Index", indexes.get(0).toString(), true);

        // After del the row is gone and the last index's panel row must disappear.
        assertEquals("ok", callJson(AccLinkageAction.class, "del", "ids", id.toString()).getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_linkage where id = ?", Integer.class, id).intValue());
        waitForPanelRow(SN, "inoutfun", "Index", indexes.get(0).toString(), false);
    }

    @Test
    public void refusesAnOutputOfAnotherDeviceOrNoDevice() throws Exception {
        AccDevice dev = putDeviceWithEvents();
        String devId = dev.getId().toString();
        String trigger = doorTrigger(devId);
        Integer door1 = jdbc.queryForObject("select id from acc_door where dev_id = ? and door_no = 1", Integer.class, dev.getId());
        try {
            // "-5" is no output door of this device; the refusal arrives as
            // InvocationTargetException. The AssertionError below is not one, so a wrongly stored
            // linkage escapes the catch and fails the test.
            call(AccLinkageAction.class, "edit", linkage("jrLinkBad", devId, door1.toString(), "-5", "", trigger));
            assertTrue("an unknown output point was stored", false);
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals(0, jdbc.queryForObject("select count(*) from acc_linkage where name = 'jrLinkBad'", Integer.class).intValue());
        }
        try {
            // An empty device id must be refused the same way, and nothing stored.
            call(AccLinkageAction.class, "edit", linkage("jrLinkBad", "", door1.toString(), door1.toString(), "", trigger));
            assertTrue("a linkage without device was stored", false);
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals(0, jdbc.queryForObject("select count(*) from acc_linkage where name = 'jrLinkBad'", Integer.class).intValue());
        }
    }

    /** The panel, with the events it reports as adding it would have stored them. */
    private AccDevice putDeviceWithEvents() throws Exception {
        AccDevice dev = putDevice(SN);
        // An empty EventTypes string stands for the panel's reported events.
        context.getBean(IAccDeviceEventBiz.class).saveDevEventType(new JSONObject("{\"EventTypes\":\"\"}"), dev);
        return dev;
    }

    /** The first door event the linkage editor offers as trigger. */
    private String doorTrigger(String devId) throws Exception {
        // Each offered trigger has a type and an id; the first of type "door" is used.
        JSONArray triggers = new JSONArray(call(AccLinkageAction.class, "getLinkTriggerOpt", "devId", devId));
        for (int i = 0; i < triggers.length(); i++) {
            if ("door".equals(triggers.getJSONObject(i).getString("type"))) {
                return triggers.getJSONObject(i).getString("id");
            }
        }
        // Fails the test when the panel offers no door trigger.
        throw new AssertionError("no door trigger in " + triggers);
    }

    private static String[] linkageWithId(Integer id, String[] params) {
        // Appends accLinkage.id to the parameters so edit updates that linkage instead of creating
        // one.
        String[] all = java.util.Arrays.copyOf(params, params.length + 2);
        all[params.length] = "accLinkage.id";
        all[params.length + 1] = id.toString();
        return all;
    }

    private static String[] linkage(String name, String devId, String in, String outDoor, String outAux, String trigger) {
        // Name/value pairs for edit; the door output acts for 10 and the aux output for 20, and no
        // mail address is set.
        return new String[] { "accLinkage.name", name, "accLinkage.device.id", devId, "inputAddr", in,
                "outputDoorAddr", outDoor, "outputAuxOutAddr", outAux, "triggerCond", trigger, "doorActionType", "1",
                "doorActionTime", "10", "auxoutActionType", "1", "auxoutActionTime", "20", "mailAddr", "" };
    }
}
