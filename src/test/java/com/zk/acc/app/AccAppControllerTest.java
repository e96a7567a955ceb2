/*
 * Drives the mobile app controller by calling its methods with map bodies and parsing the JSON
 * strings they return. Before each test, setUp registers the simulated panel "SIMP7200001" through
 * putDevice. The tests then pick its doors by number and check the "ret" code, the returned rows
 * and, for door opening, the relay state the simulator reports. Event tests first seed data,
 * either as a transaction row written by SQL or as an alarm pushed through the real-time monitor
 * biz, and then read it back through the controller.
 */
package com.zk.acc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.app.controller.AccAppController;
import com.zk.acc.biz.IAccRTMonitorBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccTransaction;

/** The mobile app API (/app/v1): levels, doors, door operation, door data, reports, alarms. */
public class AccAppControllerTest extends AccTestSupport {

    private AccAppController controller;

    /**
     * The device whose door list door(int) searches; its doors supply the ids the tests send as
     * strings.
     */
    private AccDevice dev;

    @Before
    public void setUp() throws Exception {
        dev = putDevice("SIMP7200001");
        // When the context holds no controller bean, one is created and autowired through the bean
        // factory, so the tests still reach the same services; otherwise the existing bean is
        // used.
        controller = context.getBeansOfType(AccAppController.class).isEmpty()
                ? context.getAutowireCapableBeanFactory().createBean(AccAppController.class)
                : context.getBean(AccAppController.class);
    }

    /** The request body (name, value, ...) as Spring MVC hands it to the controller. */
    private static Map<String, String> body(String... pairs) {
        Map<String, String> message = new HashMap<String, String>();
        // Steps by two so pairs[i] is a key and pairs[i + 1] its value: body("doorId", "7") gives
        // {doorId=7}, and body() gives an empty map.
        for (int i = 0; i < pairs.length; i += 2) {
            message.put(pairs[i], pairs[i + 1]);
        }
        return message;
    }

    private AccDoor door(int no) {
        // Searches the device's doors by door number and throws when none matches, so a test fails
        // at once rather than on a null later.
        for (AccDoor door : dev.getDoorList()) {
            if (door.getDoorNo() == no) {
                return door;
            }
        }
        throw new IllegalStateException("no door " + no);
    }

    @Test
    public void levelsListTheMasterLevelSelected() throws Exception {
        // An empty AccLevel is passed as the filter, and the returned string is parsed so "ret"
        // and "data" can be checked.
        JSONObject ret = new JSONObject(controller.getAccLevels(new AccLevel()));
        assertEquals(ret.toString(), "OK", ret.getString("ret"));
        // The master level's id is read by its init code, so the test needs no hard-coded id.
        Integer masterId = jdbc.queryForObject("select id from acc_level where init_code = 'INIT_CODE_LEVEL_MASTER'", Integer.class);
        JSONArray levels = ret.getJSONArray("data");
        int selected = 0;
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getBoolean("selected")) {
                selected++;
                assertEquals(masterId.intValue(), levels.getJSONObject(i).getInt("accLevelId"));
            }
        }
        // Exactly one level may be flagged selected, and the loop has already checked that it is
        // the master.
        assertEquals(1, selected);
    }

    @Test
    public void doorsFoundByNameWithTheirAlarmState() throws Exception {
        // "SIMP7200001-" is a prefix of both door names, so the search matches the device's two
        // doors, with door 1 first.
        JSONObject data = new JSONObject(controller.getDoorByDoorName(body("doorName", "SIMP7200001-"))).getJSONObject("data");
        assertEquals(2, data.getInt("totalCount"));
        JSONArray rows = data.getJSONArray("rows");
        assertEquals(2, rows.length());
        assertEquals("SIMP7200001-1", rows.getJSONObject(0).getString("doorName"));
        // 0 or 1: the panel is online (no alarm / alarm); 2 and 3 tell an offline or unknown panel
        assertTrue(rows.toString(), rows.getJSONObject(0).getInt("doorAlarmStatus") < 2);

        // getAllDoor is called with an empty body; the check only needs door 2's id to appear in
        // the serialized list.
        JSONArray all = new JSONObject(controller.getAllDoor(body())).getJSONArray("data");
        assertTrue(all.toString(), all.toString().contains("\"id\":" + door(2).getId()));
    }

    @Test
    public void openDoorDrivesThePanelRelay() throws Exception {
        // Opens door 2 with an interval of 30 and expects "OK" from the controller.
        JSONObject ret = new JSONObject(controller.operateDoor(body("doorId", door(2).getId().toString(), "type", "openDoor", "interval", "30")));
        assertEquals(ret.toString(), "OK", ret.getString("ret"));
        // The simulator reports relays as a comma list; entry 1 is the second one, matching door
        // 2, and must read "1" after the open.
        assertEquals("1", simStateNow("SIMP7200001").getJSONObject("state").getString("relay").split(",")[1]);
    }

    @Test
    public void operateDoorRefusesUnknownOrMissingDoor() throws Exception {
        // An unknown id and a missing id both give "400", but the messages must differ so the two
        // cases stay distinguishable.
        JSONObject unknown = new JSONObject(controller.operateDoor(body("doorId", "99999999", "type", "openDoor")));
        assertEquals("400", unknown.getString("ret"));
        JSONObject missing = new JSONObject(controller.operateDoor(body("type", "openDoor")));
        assertEquals("400", missing.getString("ret"));
        assertTrue(!unknown.getString("message").equals(missing.getString("message")));
        // A known door without a "type" is refused with "400" as well.
        assertEquals("400", new JSONObject(controller.operateDoor(body("doorId", door(1).getId().toString()))).getString("ret"));
    }

    @Test
    public void reportAndDoorDataListTheDoorsEvents() throws Exception {
        // Suffixing the pin with RUN keeps rows from other runs from matching the checks below.
        String pin = "2301" + RUN;
        // Inserts a one-minute-old event 0 on door 1 with unique key "k" + pin, which the report
        // and door-data calls should list.
        jdbc.update("insert into acc_transaction (event_time, create_time, dev_id, dev_sn, dev_alias, area_name, event_no, event_name,"
                + " event_point_type, event_point_id, event_point_name, pin, name, card_no, verify_mode_no, verify_mode_name, unique_key)"
                + " values (now() - interval '1 minute', now(), ?, 'SIMP7200001', 'SIMP7200001', 'Area Name', 0, 'Normal Punch Open',"
                + " 0, ?, 'SIMP7200001-1', ?, 'N', '', 1, 'Only Card', ?)", dev.getId(), door(1).getId(), pin, "k" + pin);
        JSONObject report = new JSONObject(controller.getReportByFilters(body("doorId", door(1).getId().toString())));
        JSONArray rows = report.getJSONObject("data").getJSONArray("rows");
        // The row must carry the pin and the status "normal" for this event.
        assertTrue(report.toString(), rows.toString().contains(pin) && rows.toString().contains("\"status\":\"normal\""));

        JSONObject doorData = new JSONObject(controller.getDoorDataByDoorIdAndFilters(body("doorId", door(1).getId().toString())));
        assertTrue(doorData.toString(), doorData.getJSONObject("data").getJSONArray("rows").toString().contains(pin));
        // Door data without a doorId is refused with "400".
        assertEquals("400", new JSONObject(controller.getDoorDataByDoorIdAndFilters(body())).getString("ret"));
    }

    @Test
    public void alarmIsGivenToTheAppUntilAcknowledged() throws Exception {
        String pin = "2302" + RUN;
        // Builds an event 28 ("Door Open Timeout") alarm on door 1 and hands it to the "acc"
        // clients through the monitor biz.
        AccTransaction alarm = new AccTransaction();
        alarm.setDevSn("SIMP7200001");
        alarm.setDevAlias("SIMP7200001");
        alarm.setAreaName("Area Name");
        alarm.setEventNo((short) 28);
        alarm.setEventName("Door Open Timeout");
        alarm.setEventPointName("SIMP7200001-1");
        alarm.setPin(pin);
        alarm.setUniqueKey("acc-app-test-" + pin);
        context.getBean(IAccRTMonitorBiz.class).addRTEventToClient(alarm, "acc");

        JSONArray data = new JSONObject(controller.getRTMonitorAlarmData(body("clientId", "app1" + RUN, "userName", "admin",
                "userPwd", "admin", "eventNos", "28"))).getJSONArray("data");
        assertTrue(data.toString(), data.toString().contains("acc-app-test-" + pin));

        // Acknowledging without "uniqueKeys" is refused; acknowledging the alarm's key succeeds.
        assertEquals("400", new JSONObject(controller.ackAlarm(body())).getString("ret"));
        assertEquals("OK", new JSONObject(controller.ackAlarm(body("uniqueKeys", "acc-app-test-" + pin))).getString("ret"));
        // A second client id, "app2", reads the alarms after the acknowledgement and must no
        // longer see this one.
        JSONArray after = new JSONObject(controller.getRTMonitorAlarmData(body("clientId", "app2" + RUN, "userName", "admin",
                "userPwd", "admin", "eventNos", "28"))).getJSONArray("data");
        assertTrue(after.toString(), !after.toString().contains("acc-app-test-" + pin));
    }
}
