/*
 * Tests zones and what hangs on them: the zone list, tree and name checks, the refusal to delete a
 * zone a person-limit rule uses, readers leading from one zone into another, and the persons
 * counted inside a zone. Readers are bound to zones through AccReaderZoneAction, which also stores
 * each reader's zone detail in Redis under READER_id_DETAIL. Persons enter a zone either straight
 * through AccZoneInsideAction or by events at those readers, which waitForInside polls for. Zone
 * codes start with jrZn and pins with jrzn so that the @After method can remove them.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** Zones, the readers leading between them, and the persons inside them. */
public class AccZoneActionTest extends AccTestSupport {

    private static final String SN = "SIMC3400002";

    @After
    public void dropZones() {
        // Rows that point at the zones are deleted first, the zones themselves last.
        jdbc.update("delete from acc_zone_person where pin like 'jrzn%'");
        jdbc.update("delete from acc_reader_zone where zone_to_id in (select id from acc_zone where code like 'jrZn%')"
                + " or zone_from_id in (select id from acc_zone where code like 'jrZn%')");
        jdbc.update("delete from acc_person_limit where name like 'jrZn%'");
        jdbc.update("delete from acc_zone where code like 'jrZn%'");
    }

    @Test
    public void addsListsChecksAndDeletesZones() throws Exception {
        int zoneId = addZone("jrZnHall");
        assertTrue(call(AccZoneAction.class, "getAllJsonData").contains("jrZnHall"));
        assertTrue(call(AccZoneAction.class, "getAll", "accZone.name", "jrZnHall").contains("jrZnHall"));
        // validateZoneName answers "false" for a name in use; validateZoneCode answers "true" for
        // a free code.
        assertEquals("false", call(AccZoneAction.class, "validateZoneName", "accZone.name", "jrZnHall"));
        assertEquals("true", call(AccZoneAction.class, "validateZoneCode", "accZone.code", "jrZnFree"));
        // Zone nodes of the tree carry the id zone&zoneId=<id>.
        assertTrue(call(AccZoneAction.class, "getZoneTreeJSON", "parentNode", "1").contains("zone&zoneId=" + zoneId));
        assertEquals("ok", callJson(AccZoneAction.class, "del", "ids", String.valueOf(zoneId)).getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_zone where id = ?", Integer.class, zoneId).intValue());
    }

    @Test
    public void keepsAZoneThatARuleUses() throws Exception {
        int zoneId = addZone("jrZnUsed");
        callJson(AccPersonLimitAction.class, "edit", "accPersonLimit.name", "jrZnLimit", "accPersonLimit.accZone.id",
                String.valueOf(zoneId), "accPersonLimit.validType", "3", "accPersonLimit.validTimes", "1");
        assertEquals("personLimit", new JSONArray(call(AccZoneAction.class, "getRulesFromZone", "zoneId", String.valueOf(zoneId)))
                .getJSONObject(0).getString("type"));
        // refused as the actions answer, with the message text
        JSONObject refused = new JSONObject(struts("/accZone!del.action", "ids", String.valueOf(zoneId)));
        assertEquals("400", refused.getString("ret"));
        assertEquals("The zone is in use and cannot be deleted", refused.getString("msg"));
        assertEquals(1, jdbc.queryForObject("select count(*) from acc_zone where id = ?", Integer.class, zoneId).intValue());
    }

    @Test
    public void readersLeadIntoAZone() throws Exception {
        AccDevice dev = putDevice(SN);
        int outer = addZone("jrZnOuter");
        int inner = addZone("jrZnInner");
        // Ordered by reader_no, so the first id is door 1's lowest-numbered reader.
        List<Integer> readers = jdbc.queryForList("select r.id from acc_reader r join acc_door d on r.door_id = d.id"
                + " where d.dev_id = ? and d.door_no = 1 order by r.reader_no", Integer.class, dev.getId());
        Integer in = readers.get(0);
        assertEquals("ok", callJson(AccReaderZoneAction.class, "addReaders", "addAccReaderIds", in.toString(),
                "accReaderZone.accZoneFrom.id", String.valueOf(outer), "accReaderZone.accZoneTo.id", String.valueOf(inner)).getString("ret"));
        JSONObject detail = AccRedisUtil.getJson("READER_" + in + "_DETAIL");
        // Binding the reader stores its target zone under TO in its Redis detail.
        assertEquals(String.valueOf(inner), detail.getString("TO"));
        assertTrue(call(AccReaderZoneAction.class, "getAccDoorByZone", "zoneId", String.valueOf(inner)).contains(SN + "-1"));
        // The reader id must appear as a whole item of the comma list: for id 15, "3,15,20"
        // matches but "3,115" does not.
        assertTrue(call(AccReaderZoneAction.class, "getAllRecordId").matches("(.*,)?" + in + "(,.*)?"));
        assertTrue(call(AccZoneInsideAction.class, "getReaderZoneJsonByToZoneId", "zoneId", String.valueOf(inner)).contains(SN + "-1-In"));
        // the panel does not verify in the background (AutoServerMode 0): it is named
        JSONObject verify = callJson(AccReaderZoneAction.class, "checkDevIssueVerify", "zoneId", String.valueOf(inner), "opType", "to");
        // The action answers "500" and names the device in data, as the comment above notes.
        assertEquals("500", verify.getString("ret"));
        assertEquals(dev.getId().toString(), verify.getString("data"));

        Integer readerZoneId = jdbc.queryForObject("select id from acc_reader_zone where reader_id = ?", Integer.class, in);
        assertEquals("ok", callJson(AccReaderZoneAction.class, "del", "ids", readerZoneId.toString()).getString("ret"));
        // Deleting the binding also removes the reader's Redis detail.
        assertNull(AccRedisUtil.get("READER_" + in + "_DETAIL"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_reader_zone where reader_id = ?", Integer.class, in).intValue());
    }

    @Test
    public void countsExportsAndRemovesThePersonsInsideAZone() throws Exception {
        AccDevice dev = putDevice(SN);
        int zoneId = addZone("jrZnInside");
        int p1 = addPerson("jrzn3001");
        int p2 = addPerson("jrzn3002");
        // Any reader of the panel serves as the last one the persons passed.
        Integer reader = jdbc.queryForObject("select min(r.id) from acc_reader r join acc_door d on r.door_id = d.id where d.dev_id = ?",
                Integer.class, dev.getId());
        assertEquals("ok", callJson(AccZoneInsideAction.class, "addPerson", "personIds", p1 + "," + p2, "zoneId",
                String.valueOf(zoneId), "lastAccessReaderId", reader.toString()).getString("ret"));
        String grid = call(AccZoneInsideAction.class, "getAll", "zoneId", String.valueOf(zoneId));
        assertTrue(grid, grid.contains("jrzn3001") && grid.contains("jrzn3002") && grid.contains("\"totalCount\":2"));
        JSONArray counts = new JSONArray(call(AccZoneInsideAction.class, "getAllZonePersonCount"));
        assertTrue(counts.toString(), counts.toString().contains("{\"zoneId\":" + zoneId + ",\"personCount\":2}"));
        // The tree label shows the zone's head count in brackets.
        assertTrue(call(AccZoneAction.class, "getZoneTreeJSON", "isCountPerson", "1").contains("jrZnInside(2)"));
        String csv = call(AccZoneInsideAction.class, "export", "treeId", "zone&zoneId=" + zoneId,
                "jsonColumn", "{\"pin\":\"pin\",\"zoneName\":\"zoneName\"}");
        // The export names the zone with its count, as in jrZnInside(2).
        assertTrue(csv, csv.contains("jrZnInside(") && csv.contains("jrzn3001") && csv.contains("jrzn3002"));

        call(AccZoneInsideAction.class, "filterZonePeron");
        // filterZonePeron lists persons to leave out of the picker, here those already inside.
        assertTrue(request.getAttribute("filterPersonIds").toString().contains(String.valueOf(p1)));
        // Persons inside are removed by pin, not by id.
        assertEquals("ok", callJson(AccZoneInsideAction.class, "delPerson", "ids", "jrzn3001").getString("ret"));
        grid = call(AccZoneInsideAction.class, "getAll", "zoneId", String.valueOf(zoneId));
        assertFalse(grid, grid.contains("jrzn3001"));
        assertTrue(grid, grid.contains("jrzn3002"));
    }

    @Test
    public void eventsAtReadersMoveAnUploadedPersonBetweenZones() throws Exception {
        AccDevice dev = putDevice(SN);
        int zoneZ = addZone("jrZnEventZ");
        int zoneY = addZone("jrZnEventY");
        // Person rows are cleared, children first, so the panel's upload creates the person anew.
        String ids = " in (select id from pers_person where pin = 'jrzn3003')";
        jdbc.update("delete from pers_card where person_id" + ids);
        jdbc.update("delete from acc_level_person where person_id" + ids);
        jdbc.update("delete from acc_person where id" + ids);
        jdbc.update("delete from pers_person where pin = 'jrzn3003'");
        // the panel uploads the person (the device service posts the table)
        String card = "3003" + RUN;
        context.getBean(AccRTDataResource.class).setTableData(new JSONObject().put("sn", SN).put("table", "user").put("type", "tabledata")
                .put("cmdId", -1).put("commType", 3).put("count", 1).put("packCnt", 1).put("packIdx", 1)
                .put("data", "user uid=1\tcardno=" + card + "\tpin=jrzn3003\tpassword=\tgroup=0\tstarttime=0\tendtime=0\tname=Zn"
                        + "\tprivilege=0\tdisable=0\tverify=0\r\n"));
        List<Integer> readers = jdbc.queryForList("select r.id from acc_reader r join acc_door d on r.door_id = d.id"
                + " where d.dev_id = ? and d.door_no = 1 order by r.reader_no", Integer.class, dev.getId());
        // Reader 1 leads from Y into Z and reader 2 from Z back into Y.
        callJson(AccReaderZoneAction.class, "addReaders", "addAccReaderIds", readers.get(0).toString(),
                "accReaderZone.accZoneFrom.id", String.valueOf(zoneY), "accReaderZone.accZoneTo.id", String.valueOf(zoneZ));
        callJson(AccReaderZoneAction.class, "addReaders", "addAccReaderIds", readers.get(1).toString(),
                "accReaderZone.accZoneFrom.id", String.valueOf(zoneZ), "accReaderZone.accZoneTo.id", String.valueOf(zoneY));

        rtEvent(SN, card, 0, 0);    // in at door 1: into Z
        assertTrue(waitForInside(zoneZ, "jrzn3003", true));
        rtEvent(SN, card, 0, 1);    // out at door 1: into Y
        assertTrue(waitForInside(zoneY, "jrzn3003", true));
        // With present false the wait ends once the pin is gone, so false means the person left Z.
        assertFalse(waitForInside(zoneZ, "jrzn3003", false));
    }

    /** Waits (up to 10 s) until the zone's persons inside hold, or no longer hold, the pin; whether they hold it. */
    private boolean waitForInside(int zoneId, String pin, boolean present) throws Exception {
        // Starting opposite to the wanted state makes the loop poll at least once: up to 50 polls
        // of 200 ms each, 10 s in all.
        boolean inside = !present;
        for (int i = 0; i < 50 && inside != present; i++) {
            Thread.sleep(200);
            inside = call(AccZoneInsideAction.class, "getAll", "zoneId", String.valueOf(zoneId)).contains(pin);
        }
        // Gives the last state seen, so a timeout leaves the caller's assertion to fail.
        return inside;
    }

    private int addZone(String code) throws Exception {
        // The code doubles as the zone's name; the id is then read back by that code.
        assertEquals("ok", callJson(AccZoneAction.class, "edit", "accZone.code", code, "accZone.name", code).getString("ret"));
        return jdbc.queryForObject("select id from acc_zone where code = ?", Integer.class, code);
    }
}
