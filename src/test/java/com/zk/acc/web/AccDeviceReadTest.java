/*
 * Checks that data read back from the panels ends up in the database or in action replies:
 * transaction events, users, device options, network test results, persons the software lacks and
 * remotely enrolled templates. Before each test a TableReceiver listens on a free loopback port
 * and registers its URL through sim/app, so uploads reach the AccRTDataResource bean in this JVM.
 * After each test the previous URL is restored and the listener stops. Each test seeds panel state
 * through sim calls, drives an AccDeviceAction method and then checks jdbc queries or the JSON
 * reply.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.resources.AccRTDataResource;

/**
 * Data read back from the panels. No web server runs in the tests, so a small receiver
 * hands what the device-service stand-in posts to /api/acc/* to the AccRTDataResource bean.
 */
public class AccDeviceReadTest extends AccTestSupport {

    /**
     * Serial number used as dev_sn in acc_transaction and as sn in every sim call of these tests.
     */
    private static final String PANEL = "SIMP7200001";

    /**
     * Second panel of the transaction test; its event has its own card number, so its row can be
     * told apart from the first panel's.
     */
    private static final String PULL = "SIMC3400002";

    /**
     * Replaced by startReceiver before each test and stopped by stopReceiver after it.
     */
    private TableReceiver receiver;

    /**
     * Takes what the stand-in posts to the web application while it runs: the uploaded tables go
     * to AccRTDataResource.setTableData, enrolled templates to setBioData, anything else is refused.
     */
    static class TableReceiver {

        private final HttpServer server;

        /**
         * The app field of the sim/app reply, kept so that stop can send it back.
         */
        private final String oldApp;

        /**
         * The server is started before its URL is handed to sim/app, so a post sent right after
         * registration finds it listening; the resource bean is called from the server's threads.
         */
        TableReceiver(final AccRTDataResource resource) throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The handler picks the method by the ending of the path, so any path under /api/acc/
            // ending in setTableData or setBioData is dispatched the same way.
            server.createContext("/api/acc/", (HttpExchange ex) -> {
                // Reply for any other path, and also when the body is not valid JSON or the
                // resource call throws; the exception is only printed and the post still gets HTTP
                // 200.
                String reply = "{\"retValue\":\"FALSE\"}";
                try {
                    if (ex.getRequestURI().getPath().endsWith("/setTableData")) {
                        // Reads the whole body as UTF-8 and returns, as the reply body, whatever
                        // string setTableData returns.
                        reply = resource.setTableData(new JSONObject(IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8)));
                    } else if (ex.getRequestURI().getPath().endsWith("/setBioData")) {
                        reply = resource.setBioData(new JSONObject(IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The length is taken from the encoded bytes, not the string, so multi-byte
                // characters still give a matching Content-Length.
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            server.start();
            oldApp = sim("sim/app", new JSONObject().put("app", "http://127.0.0.1:" + server.getAddress().getPort() + "/")).getString("app");
        }

        /**
         * The URL is put back before the server stops; stop(0) gives open exchanges no extra time
         * to finish.
         */
        void stop() throws Exception {
            sim("sim/app", new JSONObject().put("app", oldApp));
            server.stop(0);
        }
    }

    @Before
    public void startReceiver() throws Exception {
        receiver = new TableReceiver(context.getBean(AccRTDataResource.class));
    }

    @After
    public void stopReceiver() throws Exception {
        receiver.stop();
    }

    @Test
    public void uploadTransactionReadsTheEventsAccountsOfPushAndPullPanels() throws Exception {
        AccDevice push = putDevice(PANEL);
        AccDevice pull = putDevice(PULL);
        // Removes earlier rows of both panels, so the max() queries below can only see rows stored
        // by this test's upload.
        jdbc.update("delete from acc_transaction where dev_sn in (?, ?)", PANEL, PULL);
        // events the panels keep (their real-time reports reach no one: the receiver takes tables only)
        sim("sim/event", new JSONObject().put("sn", PANEL).put("doorNo", 2).put("cardNo", "5521001").put("eventNo", 27));
        // The door number sent here, 3, is what the last assertion expects to find in event_addr.
        sim("sim/event", new JSONObject().put("sn", PULL).put("doorNo", 3).put("cardNo", "5521003").put("eventNo", 27));
        // Both devices go in one comma-joined id list. The assertions run right after the call
        // returns, so the rows must already be stored by then.
        JSONObject reply = callJson(AccDeviceAction.class, "uploadTransaction", "devIds", push.getId() + "," + pull.getId(), "get_records", "3");
        assertEquals("ok", reply.getString("ret"));
        // max() gives null when no row matched, which fails the comparison with 27.
        assertEquals(Integer.valueOf(27), jdbc.queryForObject(
                "select max(event_no) from acc_transaction where dev_sn = ? and card_no = '5521001'", Integer.class, PANEL));
        assertEquals(Integer.valueOf(3), jdbc.queryForObject(
                "select max(event_addr) from acc_transaction where dev_sn = ? and card_no = '5521003'", Integer.class, PULL));
    }

    @Test
    public void uploadPersonInfoAddsThePanelsUsers() throws Exception {
        AccDevice dev = putDevice(PANEL);
        // Removes a person left over from an earlier failed run, so the name and card checked
        // below can only come from this upload.
        removePerson("dread1");
        sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put(
                "DATA UPDATE user Pin=dread1\tCardNo=5521002\tName=Dread One\tPassword=\tGroup=0\tStartTime=0\tEndTime=0\tPrivilege=0")));
        try {
            // clientId gets a new value on every run from System.nanoTime.
            assertEquals("ok", new JSONObject(struts("/accDevice!uploadPersonInfo.action", "devIds", dev.getId().toString(),
                    "dataType", "0", "clientId", "dread-" + System.nanoTime())).getString("ret"));
            assertEquals("Dread One", jdbc.queryForObject("select name from pers_person where pin = 'dread1'", String.class));
            // The card is found through person_id, which ties it to the person created by the
            // upload.
            assertEquals("5521002", jdbc.queryForObject("select c.card_no from pers_card c, pers_person p"
                    + " where c.person_id = p.id and p.pin = 'dread1'", String.class));
            // the page that started it reads the progress of its session
            JSONObject progress = new JSONObject(struts("/accDevice!getProcessInfo.action"));
            // The progress text is a series of entries, each ending in <br/>; the panel's entry
            // reads SN:Command sent and the text ends with Finished.
            assertEquals(true, progress.getBoolean("finished"));
            assertTrue(progress.getString("text"), progress.getString("text").contains(PANEL + ":Command sent<br/>"));
            assertTrue(progress.getString("text").endsWith("Finished"));
        } finally {
            // Runs even after a failed assertion, so the user is deleted both from the panel and
            // from the database.
            sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put("DATA DELETE user Pin=dread1")));
            removePerson("dread1");
        }
    }

    @Test
    public void getOptFromDevStoresThePanelsOptions() throws Exception {
        AccDevice dev = putDevice(PANEL);
        // The option is set on the panel first, so the stored value can only come from reading the
        // device.
        sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put("SET OPTIONS IPCLinkServerIP=127.0.0.77")));
        assertEquals("ok", callJson(AccDeviceAction.class, "getOptFromDev", "ids", dev.getId().toString()).getString("ret"));
        assertEquals("127.0.0.77", jdbc.queryForObject("select option_value from acc_device_option where dev_id = ? and option_name = 'IPCLinkServerIP'",
                String.class, dev.getId()));
    }

    @Test
    public void aNetworkTestReportsWhetherThePanelCanSwitch() throws Exception {
        AccDevice dev = putDevice(PANEL);
        // the panel sees the Wi-Fi network sim-office (stubs/panels.json) and has no 4G
        JSONObject reached = networkTest(dev, "2", "sim-office-key");
        assertEquals("ok", reached.getString("ret"));
        // Mode 2 with the right key gives result 0, the wrong key makes the reply's ret 400, and
        // mode 1 gives result -1.
        assertEquals(0, reached.getJSONObject("data").getInt("result"));
        assertEquals("400", networkTest(dev, "2", "wrong-key").getString("ret"));
        assertEquals(-1, networkTest(dev, "1", null).getJSONObject("data").getInt("result"));
    }

    /**
     * The pers_card and acc_person rows are found through a subquery on pers_person by pin, so
     * they must be deleted while that row still exists.
     */
    private void removePerson(String pin) {
        jdbc.update("delete from pers_card where person_id in (select id from pers_person where pin = ?)", pin);
        jdbc.update("delete from acc_person where id in (select id from pers_person where pin = ?)", pin);
        jdbc.update("delete from pers_person where pin = ?", pin);
    }

    /** Runs a network test from the wired connection to the mode (Wi-Fi: sim-office with the key); the reply of its result. */
    private JSONObject networkTest(AccDevice dev, String mode, String key) throws Exception {
        // currentMode is 0 in every call; a null key is sent as the text null, because
        // String.valueOf of a null String returns that text.
        JSONObject sent = callJson(AccDeviceAction.class, "switchNetWorkTest", "id", dev.getId().toString(), "currentMode", "0",
                "netConnectMode", mode, "wirelessSSID", "sim-office", "wirelessKey", String.valueOf(key));
        // The data field of the first reply is the command id; getCmdResultById fetches that
        // command's result with type testNetConnect.
        return callJson(AccDeviceAction.class, "getCmdResultById", "cmdId", sent.getString("data"), "type", "testNetConnect");
    }

    @Test
    public void readUserInfoListsThePanelsPersonsTheSoftwareLacks() throws Exception {
        AccDevice dev = putDevice(PANEL);
        String pin = "dru" + RUN;
        // CardNo is left empty, so the panel's record holds only the pin and the name.
        sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put(
                "DATA UPDATE user Pin=" + pin + "\tCardNo=\tName=Read Extra\tPassword=\tGroup=0\tStartTime=0\tEndTime=0\tPrivilege=0")));
        try {
            assertEquals("ok", new JSONObject(struts("/accDevice!readUserInfo.action", "ids", dev.getId().toString())).getString("ret"));
            String text = new JSONObject(struts("/accDevice!getProcessInfo.action")).getString("text");
            assertTrue(text, text.contains(PANEL + ":the device has persons that the software lacks"));
            // Each person the software lacks appears as :pin, and :name<br/>, so both parts of the
            // new user are looked for.
            assertTrue(text, text.contains(":" + pin + ",") && text.contains(":Read Extra<br/>"));
            // Reading only reports the person; nothing is added to pers_person.
            assertEquals(0, (int) jdbc.queryForObject("select count(*) from pers_person where pin = ?", Integer.class, pin));
        } finally {
            sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put("DATA DELETE user Pin=" + pin)));
        }
    }

    @Test
    public void getRemoteTemplateReturnsTheTemplateEnrolledAtThePanel() throws Exception {
        AccDevice dev = putDevice(PANEL);
        final String pin = "drt" + RUN;
        sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put("DATA UPDATE user Pin=" + pin + "\tName=Remote")));
        try {
            // remoteRegistration returns the command id under msg.
            String cmdId = callJson(AccDeviceAction.class, "remoteRegistration", "devId", dev.getId().toString(),
                    "templateType", "1", "templateNo", "6", "pin", pin).getString("msg");
            // Enrolment runs on a second thread because getRemoteTemplate is called on this one
            // and waits there; the template must arrive during that wait.
            Thread finger = new Thread(() -> {
                try {
                    Thread.sleep(2000);   // the finger is put on the panel while the page waits for it
                    sim("sim/enroll", new JSONObject().put("sn", PANEL).put("pin", pin).put("template", "tmpl" + RUN));
                } catch (Exception e) {
                    // An exception here only ends the thread, so the test then fails on the
                    // missing template.
                    throw new IllegalStateException(e);
                }
            });
            finger.start();
            JSONObject reply = callJson(AccDeviceAction.class, "getRemoteTemplate", "cmdId", cmdId, "personPin", pin, "fpvType", "1");
            // The join makes sure the enrolment is over before the finally block deletes the user.
            finger.join();
            // The template text sent at enrolment must come back unchanged in the reply.
            assertEquals("tmpl" + RUN, reply.getJSONObject("data").getString("templatev10"));
        } finally {
            // Deletes both the user and its biodata on the panel.
            sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put("DATA DELETE user Pin=" + pin)
                    .put("DATA DELETE biodata Pin=" + pin)));
        }
    }

}
