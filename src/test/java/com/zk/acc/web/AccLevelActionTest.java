/*
 * Tests the access-level action: levels are created and edited through the action, persons are
 * attached through the IAccLevelBiz bean, and doors are added and removed through the action. The
 * panel's userauthorize and user tables are then polled through waitForRow, because the sync to
 * the panel is awaited rather than read at once. After each test, dropLevels removes every level
 * and time segment whose name starts with jrLvl, together with their person and door links.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.entity.AccDevice;

/** Access levels, their doors and persons, and the persons' sync to the panels. */
public class AccLevelActionTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    @After
    public void dropLevels() {
        // The links to persons and doors go before the levels they point at, and the levels before
        // the time segments.
        jdbc.update("delete from acc_level_person where level_id in (select id from acc_level where name like 'jrLvl%')");
        jdbc.update("delete from acc_level_door where level_id in (select id from acc_level where name like 'jrLvl%')");
        jdbc.update("delete from acc_level where name like 'jrLvl%'");
        jdbc.update("delete from acc_timeseg where name like 'jrLvl%'");
    }

    @Test
    public void levelDoorsSendItsPersonsToThePanel() throws Exception {
        AccDevice dev = putDevice(SN);
        int levelId = addLevel("jrLvlSync");
        int personId = addPerson("jrlv1001");
        context.getBean(IAccLevelBiz.class).addPersonLevel(String.valueOf(levelId), String.valueOf(personId));
        // personCount puts the count under "data"; the person added through the biz bean is
        // counted.
        assertEquals(1, callJson(AccLevelAction.class, "personCount", "id", String.valueOf(levelId)).getInt("data"));

        String doorIds = doorIds(dev);
        // changeLevel "1" is sent with the door ids, as in the time-segment edit below.
        assertEquals("ok", callJson(AccLevelAction.class, "addDoor", "levelId", String.valueOf(levelId),
                "doorIds", doorIds, "changeLevel", "1").getString("ret"));
        assertEquals(2, jdbc.queryForObject("select count(*) from acc_level_door where level_id = ?", Integer.class, levelId).intValue());
        // The panel row for the pin must appear once the level has doors and a person.
        JSONObject auth = waitForRow("userauthorize", "jrlv1001", true);
        assertEquals("3", auth.getString("AuthorizeDoorId"));
        assertTrue(waitForRow("user", "jrlv1001", true) != null);

        // another time segment for the level: its persons' rights are sent again under it
        int segId = addTimeSeg("jrLvlTs");
        callJson(AccLevelAction.class, "edit", "accLevel.id", String.valueOf(levelId), "accLevel.name", "jrLvlSync",
                "accLevel.timeSeg.id", String.valueOf(segId), "accLevel.baseArea.id", "1", "changeLevel", "1");
        // Polls up to 50 times at 200 ms, about 10 seconds, re-reading the row until its timezone
        // id is the new segment; the assert after reports a timeout.
        for (int i = 0; i < 50 && !String.valueOf(segId).equals(auth.getString("AuthorizeTimezoneId")); i++) {
            Thread.sleep(200);
            auth = waitForRow("userauthorize", "jrlv1001", true);
        }
        assertEquals(String.valueOf(segId), auth.getString("AuthorizeTimezoneId"));

        assertEquals("ok", callJson(AccLevelAction.class, "delDoor", "objId", String.valueOf(levelId), "doorIds", doorIds).getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_level_door where level_id = ?", Integer.class, levelId).intValue());
        // Removing the doors must take the person's row off the panel.
        waitForRow("userauthorize", "jrlv1001", false);
    }

    @Test
    public void addsEditsListsAndDeletesLevels() throws Exception {
        int levelId = addLevel("jrLvlCrud");
        // Answers "false" for a name in use and "true" for a free one.
        assertEquals("false", call(AccLevelAction.class, "isExist", "accLevel.name", "jrLvlCrud"));
        assertEquals("true", call(AccLevelAction.class, "isExist", "accLevel.name", "jrLvlOther"));
        callJson(AccLevelAction.class, "edit", "accLevel.id", String.valueOf(levelId), "accLevel.name", "jrLvlCrud2",
                "accLevel.timeSeg.id", "1", "accLevel.baseArea.id", "1");
        call(AccLevelAction.class, "filterLevelDoor", "id", String.valueOf(levelId));
        // The attribute is a Long, so 0L is compared, not 0.
        assertEquals(0L, request.getAttribute("personCount"));
        String grid = call(AccLevelAction.class, "getAll", "accLevel.name", "jrLvlCrud");
        assertTrue(grid, grid.contains("jrLvlCrud2"));
        assertEquals("false", call(AccLevelAction.class, "isMasterLevel", "ids", String.valueOf(levelId)));
        Integer masterId = jdbc.queryForObject("select id from acc_level where init_code = 'INIT_CODE_LEVEL_MASTER'", Integer.class);
        // Answers "true" as soon as any of the comma-separated ids is the level whose init_code
        // marks it as master.
        assertEquals("true", call(AccLevelAction.class, "isMasterLevel", "ids", levelId + "," + masterId));
        // The ids go as leftIds; the next line checks the level row is gone.
        assertEquals("ok", callJson(AccLevelAction.class, "del", "leftIds", String.valueOf(levelId)).getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_level where id = ?", Integer.class, levelId).intValue());
    }

    @Test
    public void deletingALevelTakesItsPersonsRightsOffThePanel() throws Exception {
        AccDevice dev = putDevice(SN);
        int levelId = addLevel("jrLvlDel");
        int personId = addPerson("jrlv1002");
        // Doors are added before the person, the reverse of the first test; either order must
        // reach the panel.
        call(AccLevelAction.class, "addDoor", "levelId", String.valueOf(levelId), "doorIds", doorIds(dev));
        context.getBean(IAccLevelBiz.class).addPersonLevel(String.valueOf(levelId), String.valueOf(personId));
        waitForRow("userauthorize", "jrlv1002", true);
        call(AccLevelAction.class, "del", "leftIds", String.valueOf(levelId));
        // Deleting the level also drops its person links, and the panel row must go.
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_level_person where person_id = ?", Integer.class, personId).intValue());
        waitForRow("userauthorize", "jrlv1002", false);
    }

    @Test
    public void exportsTheDoorsOfALevel() throws Exception {
        AccDevice dev = putDevice(SN);
        int levelId = addLevel("jrLvlExport");
        call(AccLevelAction.class, "addDoor", "levelId", String.valueOf(levelId), "doorIds", doorIds(dev));
        // jsonColumn maps the exported column; tableName "doors" exports the level's doors instead
        // of the level itself.
        String csv = call(AccLevelAction.class, "export", "searchObjectId", String.valueOf(levelId),
                "jsonColumn", "{\"name\":\"name\"}", "tableName", "doors");
        assertTrue(csv, csv.contains(SN + "-1") && csv.contains(SN + "-2"));
    }

    private int addLevel(String name) throws Exception {
        // edit without accLevel.id creates a level and returns its new id under "data".
        return callJson(AccLevelAction.class, "edit", "accLevel.name", name, "accLevel.timeSeg.id", "1",
                "accLevel.baseArea.id", "1").getInt("data");
    }

    private int addTimeSeg(String name) throws Exception {
        // Three ranges per day; the first spans the whole day, and the same day is used for every
        // weekday and holiday type.
        String day = "00:00-23:59;00:00-00:00;00:00-00:00";
        call(AccTimeSegAction.class, "edit", "accTimeSeg.name", name, "accTimeSeg.sunday", day, "accTimeSeg.monday", day,
                "accTimeSeg.tuesday", day, "accTimeSeg.wednesday", day, "accTimeSeg.thursday", day, "accTimeSeg.friday", day,
                "accTimeSeg.saturday", day, "accTimeSeg.holidayType1", day, "accTimeSeg.holidayType2", day, "accTimeSeg.holidayType3", day);
        // max(id) picks the newest segment if the name occurs more than once.
        return jdbc.queryForObject("select max(id) from acc_timeseg where name = ?", Integer.class, name);
    }

    private String doorIds(AccDevice dev) {
        // The device's first two doors by door number; get(1) throws if the device has fewer than
        // two.
        List<Integer> ids = jdbc.queryForList("select id from acc_door where dev_id = ? order by door_no", Integer.class, dev.getId());
        return ids.get(0) + "," + ids.get(1);
    }

    /** Waits until the panel's table holds (or no longer holds) a row of the pin; returns it. */
    private JSONObject waitForRow(String table, String pin, boolean present) throws Exception {
        // Rows are matched by their Pin column on the panel with serial SN.
        return waitForPanelRow(SN, table, "Pin", pin, present);
    }
}
