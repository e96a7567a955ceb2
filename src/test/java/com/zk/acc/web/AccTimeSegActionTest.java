/*
 * Checks the time-segment actions: saving a segment, its copy in the panel's timezone table, its
 * removal, the interval and name checks, and the JSON and grid lists. Segments are built by day,
 * which opens Monday in the given intervals and closes every other day and holiday type. Names all
 * start with jrTs so that the @After method can delete what the tests left.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.zk.acc.AccTestSupport;

/** Time segments, their check and JSON list, and their copies in the panels. */
public class AccTimeSegActionTest extends AccTestSupport {

    private static final String SN = "SIMC3100003";

    /**
     * Three closed intervals, each 00:00-00:00, for the days and holiday types a test leaves shut.
     */
    private static final String EMPTY = "00:00-00:00;00:00-00:00;00:00-00:00";

    @After
    public void dropTimeSegs() {
        // Removes only rows named jrTs..., so segments such as id 1 stay in place for other tests.
        jdbc.update("delete from acc_timeseg where name like 'jrTs%'");
    }

    @Test
    public void addsATimeSegmentToThePanelsAndDeletesIt() throws Exception {
        putDevice(SN);
        assertEquals("ok", callJson(AccTimeSegAction.class, "edit", day("jrTsWork", "08:00-12:00;13:00-18:00;00:00-00:00")).getString("ret"));
        Integer id = jdbc.queryForObject("select id from acc_timeseg where name = 'jrTsWork'", Integer.class);
        JSONObject row = waitForPanelRow(SN, "timezone", "TimezoneId", id.toString(), true);
        // The panel packs an interval as start HHMM in the upper 16 bits and end HHMM in the lower
        // ones: 08:00-12:00 is 800 << 16 plus 1200, that is 52428800 + 1200 = 52430000.
        assertEquals(String.valueOf((800 << 16) + 1200), row.getString("MonTime1"));
        assertEquals(String.valueOf((1300 << 16) + 1800), row.getString("MonTime2"));
        assertTrue(call(AccTimeSegAction.class, "getAllJsonData").contains("\"timeSegName\":\"jrTsWork\""));
        assertTrue(call(AccTimeSegAction.class, "getAll", "accTimeSeg.name", "jrTsWork").contains("jrTsWork"));

        // The ids also name segment 1, yet the answer is "ok" and segment 1 is still there
        // afterwards, while the new one is gone from both database and panel.
        assertEquals("ok", callJson(AccTimeSegAction.class, "del", "ids", id + ",1").getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_timeseg where id = ?", Integer.class, id).intValue());
        assertEquals(1, jdbc.queryForObject("select count(*) from acc_timeseg where id = 1", Integer.class).intValue());
        waitForPanelRow(SN, "timezone", "TimezoneId", id.toString(), false);
    }

    @Test
    public void checksIntervalsAndNames() throws Exception {
        assertEquals("true", call(AccTimeSegAction.class, "dataValid", "accTimeSeg.monday", "08:00-12:00;13:00-18:00;00:00-00:00"));
        // The second interval starts at 11:00, before the first ends at 12:00, so the day is
        // refused.
        assertEquals("false", call(AccTimeSegAction.class, "dataValid", "accTimeSeg.monday", "08:00-12:00;11:00-18:00;00:00-00:00"));
        // An interval ending before it starts is refused too.
        assertEquals("false", call(AccTimeSegAction.class, "dataValid", "accTimeSeg.monday", "18:00-08:00;00:00-00:00;00:00-00:00"));
        callJson(AccTimeSegAction.class, "edit", day("jrTsName", EMPTY));
        // isExist answers "false" for a name already taken, and "true" when the name passed as
        // name is the same, as when a segment keeps its own name.
        assertEquals("false", call(AccTimeSegAction.class, "isExist", "accTimeSeg.name", "jrTsName"));
        assertEquals("true", call(AccTimeSegAction.class, "isExist", "accTimeSeg.name", "jrTsName", "name", "jrTsName"));
        assertEquals("true", call(AccTimeSegAction.class, "isExist", "accTimeSeg.name", "jrTsFree"));
    }

    /** Parameters of a time segment open on Mondays in the given intervals. */
    private static String[] day(String name, String monday) {
        return new String[] { "accTimeSeg.name", name, "accTimeSeg.monday", monday, "accTimeSeg.sunday", EMPTY,
                "accTimeSeg.tuesday", EMPTY, "accTimeSeg.wednesday", EMPTY, "accTimeSeg.thursday", EMPTY,
                "accTimeSeg.friday", EMPTY, "accTimeSeg.saturday", EMPTY, "accTimeSeg.holidayType1", EMPTY,
                "accTimeSeg.holidayType2", EMPTY, "accTimeSeg.holidayType3", EMPTY };
    }
}
