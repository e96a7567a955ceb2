/*
 * Calls the resource that takes the device service's reports directly, with JSON shaped like the
 * service's posts, and checks where each report lands. Reports end up as transactions, as persons
 * with cards and templates, as option rows, as authorisation rows, as Redis keys and as files
 * under the web root. setUp puts panel SN in place before each test. Events go through rtLog,
 * which builds the line with rtLogLine and a fresh index. saved then runs the transaction job
 * itself and polls, because events are queued before they are written.
 */
package com.zk.acc.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.common.util.Redis;

/** What the device service reports to /api/acc/... (bodies as stubs/device_service.py posts them). */
public class AccRTDataResourceTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    /**
     * The exact reply that setRTLog, setTableData and the test-data calls give when they accept a
     * body.
     */
    private static final String SUCCESS = "{\"retValue\":\"SUCCESS\"}";

    private AccRTDataResource resource;

    @Before
    public void setUp() throws Exception {
        putDevice(SN);
        resource = context.getBean(AccRTDataResource.class);
    }

    /** Posts one rtlog line of the panel; returns its index. */
    private int rtLog(String sn, String card, int event, int inout) throws Exception {
        // nanoTime modulo 100000000 gives an index that differs from call to call, so this event's
        // row can be found by log_id.
        int index = (int) (System.nanoTime() % 100000000);
        // The body maps the serial number to the rtlog text.
        assertEquals(SUCCESS, resource.setRTLog(new JSONObject().put(sn, rtLogLine(card, event, inout, index))));
        return index;
    }

    /** The queued events written to the database (by the scheduled job or this call). */
    private List<Map<String, Object>> saved(String sql, Object... args) throws Exception {
        List<Map<String, Object>> rows = null;
        // Up to 20 rounds, stopping at the first non-empty result. A query expected to stay empty
        // therefore takes every round, about 4 s.
        for (int i = 0; i < 20 && (rows == null || rows.isEmpty()); i++) {
            // Runs the job that writes queued events to the database, instead of waiting for its
            // schedule.
            context.getBean(IAccTransactionBiz.class).saveAccTransactionHandle();
            rows = jdbc.queryForList(sql, args);
            // Sleeps 200 ms only while nothing has been found yet.
            Thread.sleep(rows.isEmpty() ? 200 : 0);
        }
        return rows;
    }

    private JSONObject upload(String table, String data) throws Exception {
        // cmdId -1 is used for uploads not tied to a command. The face upload below replaces it
        // with a command id.
        return new JSONObject().put("sn", SN).put("table", table).put("type", "tabledata").put("cmdId", -1)
                .put("commType", 3).put("count", 1).put("packCnt", 1).put("packIdx", 1).put("data", data);
    }

    @Test
    public void anEventLandsAsATransaction() throws Exception {
        int index = rtLog(SN, "82050001", 27, 0);
        List<Map<String, Object>> rows = saved("select * from acc_transaction where dev_sn = ? and log_id = ?", SN, index);
        assertEquals(1, rows.size());
        assertEquals("82050001", rows.get(0).get("card_no"));
        // Point and reader names are built from the serial number and door 1, and the reader name
        // adds In for inout 0.
        assertEquals(SN + "-1", rows.get(0).get("event_point_name"));
        assertEquals(SN + "-1-In", rows.get(0).get("reader_name"));
    }

    @Test
    public void eventsOfUnknownDevicesAreDroppedAndBrokenLogsRefused() throws Exception {
        // The unknown serial is still answered with SUCCESS, as rtLog asserts, but no transaction
        // may come of it.
        int index = rtLog("RTDATA-NO-SUCH-SN", "82050002", 27, 0);
        assertTrue(saved("select * from acc_transaction where log_id = ? and card_no = '82050002'", index).isEmpty());
        // An unparsable time field makes setRTLog answer FALSE.
        assertEquals("{\"retValue\":\"FALSE\"}", resource.setRTLog(new JSONObject().put(SN, "time=garbage\tpin=0\r\n")));
    }

    @Test
    public void uploadedUsersAndTemplatesBecomePersons() throws Exception {
        // Clears the card first so that a row left by an earlier run cannot match the join below.
        jdbc.update("delete from pers_card where card_no = '82050003'");
        // The name field Rtd#Upload is split at # into name and last_name, as the asserts below
        // show.
        assertEquals(SUCCESS, resource.setTableData(upload("user", "user uid=1\tcardno=82050003\tpin=820503\tpassword=\tgroup=0"
                + "\tstarttime=0\tendtime=0\tname=Rtd#Upload\tprivilege=0\tdisable=0\tverify=0\r\n")));
        assertEquals(SUCCESS, resource.setTableData(upload("templatev10",
                "templatev10 size=8\tuid=1\tpin=820503\tfingerid=6\tvalid=1\ttemplate=UlREVVBMRA==\r\n")));
        Map<String, Object> person = jdbc.queryForMap("select p.id, p.name, p.last_name, c.card_no from pers_person p"
                + " join pers_card c on c.person_id = p.id where p.pin = '820503'");
        assertEquals("Rtd", person.get("name"));
        assertEquals("Upload", person.get("last_name"));
        assertEquals("82050003", person.get("card_no"));
        // The uploaded user also gets an acc_person row with the same id as the person.
        assertEquals(1, jdbc.queryForList("select id from acc_person where id = ?", person.get("id")).size());
        // fingerid 6 becomes template_no 6, and the template text is stored as sent.
        assertEquals("UlREVVBMRA==", jdbc.queryForObject("select template from pers_biotemplate where person_id = ?"
                + " and template_no = 6", String.class, person.get("id")));
        // a face table read on request (a command id) keeps the template's padding
        assertEquals(SUCCESS, resource.setTableData(upload("facev7", "facev7 pin=820503\tfid=0\tsize=12\tvalid=1\ttmp=UlREVVBMRA==\r\n")
                .put("cmdId", 820503)));
        assertEquals("UlREVVBMRA==", jdbc.queryForObject("select template from pers_biotemplate where person_id = ?"
                + " and bio_type = 2", String.class, person.get("id")));
    }

    @Test
    public void optionsOfAHeldDeviceAreStoredOthersRefused() throws Exception {
        // setDevOpt answers in lower case, success or failed, unlike the rtlog replies.
        assertEquals("{\"retValue\":\"success\"}", resource.setDevOpt(new JSONObject().put("SN", SN).put("RtdOpt", "42")));
        assertEquals("42", jdbc.queryForObject("select option_value from acc_device_option where option_name = 'RtdOpt'"
                + " and dev_id in (select id from acc_device where sn = ?)", String.class, SN));
        assertEquals("{\"retValue\":\"failed\"}", resource.setDevOpt(new JSONObject().put("SN", "RTDATA-NO-SUCH-SN").put("RtdOpt", "1")));
    }

    @Test
    public void aPushPanelNotYetGrantedWaitsInTheAuthorisationList() throws Exception {
        String sn = "RTD8205PUSH";
        JSONObject info = new JSONObject().put("SN", sn).put("CommType", 3).put("IpPort", 4370).put("MachineType", "72")
                .put("IPAddress", "127.0.82.5").put("MAC", "00:17:61:c8:82:05").put("NetMask", "255.0.0.0")
                .put("GATEIPAddress", "127.0.0.1").put("~DeviceName", "inBio-260").put("FirmVer", "AC Ver 5.7.8.3033")
                .put("LockCount", "2").put("ReaderCount", "4").put("AuxInCount", "2").put("AuxOutCount", "2");
        // A push panel that is not yet granted is refused. It is still recorded in
        // acc_device_authorize with its IP address and is_authorization false.
        assertEquals("{\"retValue\":\"failed\"}", resource.setDevInfo(info));
        Map<String, Object> row = jdbc.queryForMap("select ip_address, is_authorization from acc_device_authorize where sn = ?", sn);
        assertEquals("127.0.82.5", row.get("ip_address"));
        assertEquals(false, row.get("is_authorization"));
    }

    @Test
    public void backgroundVerificationRefusesAPersonWithoutLevel() throws Exception {
        JSONObject ret = new JSONObject(resource.checkBackgroundVerifyLevel(new JSONObject().put("sn", SN).put("pin", "820599")
                .put("cardno", "").put("eventaddr", 1).put("inoutstate", 0).put("verifytype", 4).put("time", "2024-01-01 10:00:00")));
        assertEquals("FALSE", ret.getString("retValue"));
        // The refusal carries event number 500 and echoes the pin.
        assertEquals(500, ret.getInt("eventNo"));
        assertEquals("820599", ret.getString("pin"));
    }

    @Test
    public void testReadingsAreKeptForTheWaitingPage() throws Exception {
        assertEquals(SUCCESS, resource.setWgTestData(new JSONObject().put("sn", SN).put("bitscount", 26)
                .put("orgCardNo", "01010").put("doorNo", 1).put("inOutState", 0)));
        // Each reading is kept in Redis under a fixed prefix plus the serial number.
        assertEquals("01010", Redis.getInstance().getJson("__opWgTestData_" + SN).getString("orgCardNo"));
        assertEquals(SUCCESS, resource.setTestSignal(new JSONObject().put("sn", SN).put("data", "CommType=wifi")));
        // The data text CommType=wifi is split into a key and a value.
        assertEquals("wifi", Redis.getInstance().getJson("__opTestSignalData_" + SN).getString("CommType"));
        assertEquals(SUCCESS, resource.setBioData(new JSONObject().put("sn", SN).put("PIN", "820504").put("data", "biodata pin=820504")));
        // Bio data is stored under keys that start with ACC_REMOTE_TEMPLATE_ and the pin. Only the
        // presence of such a key is checked.
        assertTrue(!Redis.getInstance().keys("ACC_REMOTE_TEMPLATE_820504_*").isEmpty());
    }

    @Test
    public void uploadedPhotosLandUnderTheWebRoot() throws Exception {
        // The web root on disk. The photo paths stored for persons are relative to it.
        File root = new File(webApp().getRealPath("/"));
        addPerson("820510");
        String jpeg = "/9j/4AAQSkZJRg==";
        assertEquals(SUCCESS, resource.setTableData(upload("userpic", "userpic pin=820510\tfilename=820510.jpg\tsize=16\tcontent=" + jpeg)));
        String photoPath = jdbc.queryForObject("select photo_path from pers_person where pin = '820510'", String.class);
        assertTrue(photoPath, new File(root, photoPath).isFile());
        // The reply of setBioPhoto is not checked, only the cropped-face file.
        resource.setBioPhoto(upload("biophoto", "biophoto pin=820510\tfilename=face.jpg\ttype=9\tsize=16\tcontent=" + jpeg));
        assertTrue(new File(root, "pers/photo/cropFace/820510/face.jpg").isFile());
        // an event's photo goes to the media folder, where clearing the events deletes it
        assertEquals(SUCCESS, resource.setTableData(upload("ATTPHOTO", "ATTPHOTO pin=20240101100000-820510\tsize=16\tphoto=" + jpeg)));
        // The file name is the pin field's value plus .jpg, in a folder named after the serial
        // number.
        assertTrue(new File(root, "upload/event/photo/" + SN + "/20240101100000-820510.jpg").isFile());
    }
}
