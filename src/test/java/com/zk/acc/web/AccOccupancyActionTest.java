/*
 * Tests occupancy limits of a zone as background verification sees them. A zone is linked to the
 * in reader of door 1, one person is put inside it, and a limit is then created, edited, moved to
 * another zone and deleted. After each step the test checks the Redis hash OCCUPANCY_ZONE_<zoneId>
 * and the verdict for a second person entering through that reader. dropZones deletes everything
 * whose code, name or pin starts with the test's prefixes.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.zk.acc.resources.AccPersonLevelSupport;
import com.zk.acc.resources.AccRTDataResource;
import com.zk.acc.util.AccRedisUtil;

/** Occupancy limits of zones, kept for background verification. */
public class AccOccupancyActionTest extends AccPersonLevelSupport {

    public AccOccupancyActionTest() {
        // The prefix "jroc" is the one the pins here start with and the one dropZones deletes
        // persons by.
        super("jroc");
    }

    @After
    public void dropZones() {
        jdbc.update("delete from acc_zone_person where pin like 'jroc%'");
        jdbc.update("delete from acc_occupancy where name like 'jrOc%'");
        // Reader links are found through their zone's code, so they must go before the zones
        // themselves.
        jdbc.update("delete from acc_reader_zone where zone_to_id in (select id from acc_zone where code like 'jrOc%')");
        jdbc.update("delete from acc_zone where code like 'jrOc%'");
    }

    /** Background verification of the person at the in reader of door 1 ({@code POST /api/acc/setVerify}). */
    private JSONObject verify(String pin) throws Exception {
        // The request is for door 1 (eventaddr 1) with inoutstate 0 and a fixed time. The panel's
        // serial number comes from the support class's dev.
        return new JSONObject(context.getBean(AccRTDataResource.class).checkBackgroundVerifyLevel(new JSONObject().put("sn", dev.getSn())
                .put("pin", pin).put("cardno", "").put("eventaddr", 1).put("inoutstate", 0).put("verifytype", 4).put("time", "2024-01-01 10:00:00")));
    }

    @Test
    public void aFullZoneRefusesEntryUntilItsLimitIsDeleted() throws Exception {
        struts("/accZone!edit.action", "accZone.code", "jrOcRoom", "accZone.name", "jrOcRoom");
        String zoneId = jdbc.queryForObject("select id from acc_zone where code = 'jrOcRoom'", String.class);
        // reader_state 0 picks the in reader of door 1, which is the one verify reports at.
        String reader = jdbc.queryForObject("select r.id from acc_reader r join acc_door d on r.door_id = d.id"
                + " where d.dev_id = ? and d.door_no = 1 and r.reader_state = 0", String.class, dev.getId());
        // The reader is linked as the way into the zone (accZoneTo), so passing it means entering
        // jrOcRoom.
        struts("/accReaderZone!addReaders.action", "addAccReaderIds", reader, "accReaderZone.accZoneTo.id", zoneId);
        String inside = String.valueOf(addPerson("jroc" + RUN + "a"));
        String entering = "jroc" + RUN + "b";
        putPerson(entering, null, dev);
        // Placing one person inside first means a maximum of 1 is already reached when the second
        // person tries to enter.
        assertEquals("ok", new JSONObject(struts("/accZoneInside!addPerson.action", "personIds", inside, "zoneId", zoneId,
                "lastAccessReaderId", reader)).getString("ret"));

        assertEquals("ok", new JSONObject(struts("/accOccupancy!edit.action", "accOccupancy.name", "jrOcRoom",
                "accOccupancy.accZone.id", zoneId, "accOccupancy.max", "1")).getString("ret"));
        Map<String, String> limit = new HashMap<String, String>();
        limit.put("MAX", "1");
        // The limit is mirrored into Redis as a hash holding only the bounds that were set; MIN is
        // absent here because none was sent.
        assertEquals(limit, AccRedisUtil.hgetAll("OCCUPANCY_ZONE_" + zoneId));
        JSONObject refused = verify(entering);
        assertEquals("FALSE", refused.getString("retValue"));
        // The full zone turns the entry down with retValue FALSE and event number 502.
        assertEquals(502, refused.getInt("eventNo"));

        // isExist answers "false" for a name that is taken and "true" for a free one.
        assertEquals("false", struts("/accOccupancy!isExist.action", "accOccupancy.name", "jrOcRoom"));
        assertEquals("true", struts("/accOccupancy!isExist.action", "accOccupancy.name", "jrOcFree"));
        String id = jdbc.queryForObject("select id from acc_occupancy where name = 'jrOcRoom'", String.class);
        // Sending the existing id edits the limit in place. The new maximum of 2 and the minimum
        // of 0 both reach the hash.
        struts("/accOccupancy!edit.action", "accOccupancy.id", id, "accOccupancy.name", "jrOcRoom",
                "accOccupancy.accZone.id", zoneId, "accOccupancy.max", "2", "accOccupancy.min", "0");
        limit.put("MAX", "2");
        limit.put("MIN", "0");
        assertEquals(limit, AccRedisUtil.hgetAll("OCCUPANCY_ZONE_" + zoneId));
        assertTrue(struts("/accOccupancy!getAll.action", "accOccupancy.name", "jrOcRoom").contains("\"max\":2"));

        // the limit moved to another zone leaves nothing behind for the first
        struts("/accZone!edit.action", "accZone.code", "jrOcHall", "accZone.name", "jrOcHall");
        String hallId = jdbc.queryForObject("select id from acc_zone where code = 'jrOcHall'", String.class);
        // Moving the limit to jrOcHall empties the old zone's hash, so jrOcRoom is left with no
        // limit at all.
        struts("/accOccupancy!edit.action", "accOccupancy.id", id, "accOccupancy.name", "jrOcRoom",
                "accOccupancy.accZone.id", hallId, "accOccupancy.max", "1");
        assertTrue(AccRedisUtil.hgetAll("OCCUPANCY_ZONE_" + zoneId).isEmpty());

        assertEquals("ok", new JSONObject(struts("/accOccupancy!del.action", "ids", id)).getString("ret"));
        // Deleting the limit also empties the hall's hash.
        assertTrue(AccRedisUtil.hgetAll("OCCUPANCY_ZONE_" + hallId).isEmpty());
        // The person now enters jrOcRoom, which has had no limit since the move, so the verdict is
        // TRUE.
        assertEquals("TRUE", verify(entering).getString("retValue"));
    }
}
