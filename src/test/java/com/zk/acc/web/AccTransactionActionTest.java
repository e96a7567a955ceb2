/*
 * Exercises the event-record actions on a panel put in place before each test: listing and
 * filtering events, export, clearing, reading the card last shown at a reader, and the photo
 * linked to an event. Events are made with rtEvent, and panel uploads such as the user and
 * ATTPHOTO tables are fed straight into AccRTDataResource.setTableData as the device service would
 * post them. Results are then read back through the action's JSON answers, the request attributes
 * it sets, and files on disk.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.resources.AccRTDataResource;
import com.zk.base.util.BaseMediaFileUtil;

/** Event records (list, export, clear, card number at a reader, person photo). */
public class AccTransactionActionTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    /**
     * Whole-second format of the timeNow and lastIssuedCardTime parameters of getCardNo;
     * SimpleDateFormat is not thread-safe, so it is shared only within this test class.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Before
    public void setUp() throws Exception {
        putDevice(SN);
    }

    @Test
    public void listsExportsAndClearsEvents() throws Exception {
        // Clears this card's earlier events so the counts below see only the two made here.
        jdbc.update("delete from acc_transaction where card_no = '82051001'");
        // Event 27 and event 0 on the same card; the alarm filter below keeps just the event 27
        // one.
        rtEvent(SN, "82051001", 27, 0);
        rtEvent(SN, "82051001", 0, 1);
        JSONObject all = callJson(AccTransactionAction.class, "getAll", "accTransaction.cardNo", "82051001");
        assertEquals(2, all.getInt("totalCount"));
        JSONObject alarms = callJson(AccTransactionAction.class, "getAll", "accTransaction.cardNo", "82051001", "alarmEvent", "1");
        assertEquals(1, alarms.getInt("totalCount"));
        assertEquals(27, alarms.getJSONArray("rows").getJSONObject(0).getInt("eventNo"));
        String csv = call(AccTransactionAction.class, "export", "queryConditions", "cardNo=82051001");
        assertTrue(csv, csv.contains("82051001") && csv.contains(SN + "-1-In"));
        // clearData empties the whole acc_transaction table, not only this card's rows.
        assertEquals("ok", callJson(AccTransactionAction.class, "clearData").getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_transaction", Integer.class).intValue());
    }

    @Test
    public void readsTheCardLastShownAtAReader() throws Exception {
        jdbc.update("delete from pers_card where card_no in ('82051002', '82051003')");
        // 82051003 belongs to a person (uploaded by the panel), 82051002 to nobody
        context.getBean(AccRTDataResource.class).setTableData(new JSONObject().put("sn", SN).put("table", "user")
                .put("type", "tabledata").put("cmdId", -1).put("commType", 3).put("count", 1).put("packCnt", 1)
                .put("packIdx", 1).put("data", "user uid=1\tcardno=82051003\tpin=820513\tpassword=\tgroup=0\tstarttime=0"
                        + "\tendtime=0\tname=Trans\tprivilege=0\tdisable=0\tverify=0\r\n"));
        // Two seconds back, so the events made below fall after this time.
        String since = TIME.format(new Date(System.currentTimeMillis() - 2000));
        // The door 1 reader with reader_state 0, the In reader.
        String readerId = jdbc.queryForObject("select r.id from acc_reader r join acc_door d on d.id = r.door_id"
                + " join acc_device v on v.id = d.dev_id where v.sn = ? and d.door_no = 1 and r.reader_state = 0", String.class, SN);
        rtEvent(SN, "82051002", 27, 0);
        JSONObject data = callJson(AccTransactionAction.class, "getCardNo", "readerIds", readerId, "timeNow", since,
                "lastIssuedCardTime", "", "cardType", "").getJSONObject("data");
        // A card no person holds is given back as cardNo, with issuedCardFlag false.
        assertEquals("82051002", data.getString("cardNo"));
        assertFalse(data.getBoolean("issuedCardFlag"));
        // Keeps the second event at least a second after the first, as the times compared here are
        // whole seconds.
        Thread.sleep(1000);
        rtEvent(SN, "82051003", 0, 0);
        data = callJson(AccTransactionAction.class, "getCardNo", "readerIds", readerId, "timeNow", since,
                "lastIssuedCardTime", "", "cardType", "").getJSONObject("data");
        // A card already held by a person gives no cardNo, only issuedCardFlag true and its
        // issuedCardTime.
        assertFalse(data.has("cardNo"));
        assertTrue(data.getBoolean("issuedCardFlag"));
        // the same read again is no new one
        data = callJson(AccTransactionAction.class, "getCardNo", "readerIds", readerId, "timeNow", since,
                "lastIssuedCardTime", data.getString("issuedCardTime"), "cardType", "").getJSONObject("data");
        assertFalse(data.getBoolean("issuedCardFlag"));
    }

    @Test
    public void showsThePhotoTheCameraTookOfTheEventsPerson() throws Exception {
        AccRTDataResource resource = context.getBean(AccRTDataResource.class);
        jdbc.update("delete from acc_transaction where pin = '820514'");
        // Turns the panel's camera option on before the photo and event arrive.
        resource.setDevOpt(new JSONObject().put("SN", SN).put("CameraOpen", "1"));
        // The photo name is the time in yyyyMMddHHmmss followed by a dash and the pin.
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-820514";
        resource.setTableData(new JSONObject().put("sn", SN).put("table", "ATTPHOTO").put("type", "tabledata").put("cmdId", -1)
                .put("commType", 3).put("count", 1).put("packCnt", 1).put("packIdx", 1).put("data", "ATTPHOTO pin=" + name
                        + "\tsize=8\tphoto=/9j/4AAQSk=="));
        rtEvent(SN, "820514", "0", 0, 0);
        // The event row carries the photo's path in vidLinkageHandle, which getPersPhoto takes
        // back.
        String photoPath = callJson(AccTransactionAction.class, "getAll", "accTransaction.pin", "820514")
                .getJSONArray("rows").getJSONObject(0).getString("vidLinkageHandle");
        call(AccTransactionAction.class, "getPersPhoto", "photoPath", photoPath);
        assertEquals("event/photo/" + SN + "/" + name + ".jpg", request.getAttribute("snapPhotoPath"));
        // The photo must exist as a file under the local media root.
        assertTrue(new File(BaseMediaFileUtil.getLocalUrl() + request.getAttribute("snapPhotoPath")).isFile());
    }
}
