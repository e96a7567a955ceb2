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
 * Job 5: data read back from the panels. No web server runs in the tests, so a small receiver
 * hands what the device-service stand-in posts to /api/acc/* to the AccRTDataResource bean.
 */
public class AccDeviceReadTest extends AccTestSupport {

    private static final String PANEL = "SIMP7200001";

    private TableReceiver receiver;

    /**
     * Takes what the stand-in posts to the web application while it runs: the uploaded tables go
     * to AccRTDataResource.setTableData, anything else is refused.
     */
    static class TableReceiver {

        private final HttpServer server;

        private final String oldApp;

        TableReceiver(final AccRTDataResource resource) throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/acc/", (HttpExchange ex) -> {
                String reply = "{\"retValue\":\"FALSE\"}";
                try {
                    if (ex.getRequestURI().getPath().endsWith("/setTableData")) {
                        reply = resource.setTableData(new JSONObject(IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            server.start();
            oldApp = sim("sim/app", new JSONObject().put("app", "http://127.0.0.1:" + server.getAddress().getPort() + "/")).getString("app");
        }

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
    public void uploadTransactionReadsTheEventsAccountThroughRedis() throws Exception {
        AccDevice dev = putDevice(PANEL);
        jdbc.update("delete from acc_transaction where dev_sn = ?", PANEL);
        // an event the panel keeps (its real-time report reaches no one: the receiver takes tables only)
        sim("sim/event", new JSONObject().put("sn", PANEL).put("doorNo", 2).put("cardNo", "5521001").put("eventNo", 27));
        JSONObject reply = callJson(AccDeviceAction.class, "uploadTransaction", "devIds", dev.getId().toString(), "get_records", "3");
        assertEquals("ok", reply.getString("ret"));
        assertEquals(Integer.valueOf(27), jdbc.queryForObject(
                "select max(event_no) from acc_transaction where dev_sn = ? and card_no = '5521001'", Integer.class, PANEL));
    }

    @Test
    public void uploadPersonInfoAddsThePanelsUsers() throws Exception {
        AccDevice dev = putDevice(PANEL);
        removePerson("dread1");
        sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put(
                "DATA UPDATE user Pin=dread1\tCardNo=5521002\tName=Dread One\tPassword=\tGroup=0\tStartTime=0\tEndTime=0\tPrivilege=0")));
        try {
            assertEquals("ok", new JSONObject(struts("/accDevice!uploadPersonInfo.action", "devIds", dev.getId().toString(),
                    "dataType", "0", "clientId", "dread-" + System.nanoTime())).getString("ret"));
            assertEquals("Dread One", jdbc.queryForObject("select name from pers_person where pin = 'dread1'", String.class));
            assertEquals("5521002", jdbc.queryForObject("select c.card_no from pers_card c, pers_person p"
                    + " where c.person_id = p.id and p.pin = 'dread1'", String.class));
            // the page that started it reads the progress of its session
            JSONObject progress = new JSONObject(struts("/accDevice!getProcessInfo.action"));
            assertEquals(true, progress.getBoolean("finished"));
            assertTrue(progress.getString("text"), progress.getString("text").contains(PANEL + ":Command sent<br/>"));
            assertTrue(progress.getString("text").endsWith("Finished"));
        } finally {
            sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put("DATA DELETE user Pin=dread1")));
            removePerson("dread1");
        }
    }

    @Test
    public void getOptFromDevStoresThePanelsOptions() throws Exception {
        AccDevice dev = putDevice(PANEL);
        sim("cmd/add", new JSONObject().put("sn", PANEL).put("cmds", new JSONArray().put("SET OPTIONS IPCLinkServerIP=127.0.0.77")));
        assertEquals("ok", callJson(AccDeviceAction.class, "getOptFromDev", "ids", dev.getId().toString()).getString("ret"));
        assertEquals("127.0.0.77", jdbc.queryForObject("select option_value from acc_device_option where dev_id = ? and option_name = 'IPCLinkServerIP'",
                String.class, dev.getId()));
    }

    @Test
    public void aNetworkTestThePanelCannotRunReports500() throws Exception {
        AccDevice dev = putDevice(PANEL);
        JSONObject sent = callJson(AccDeviceAction.class, "switchNetWorkTest", "id", dev.getId().toString(),
                "currentMode", "1", "netConnectMode", "2");
        JSONObject result = callJson(AccDeviceAction.class, "getCmdResultById", "cmdId", sent.getString("data"), "type", "testNetConnect");
        assertEquals("500", result.getString("ret"));
        assertEquals(-2, result.getJSONObject("data").getInt("result"));
    }

    private void removePerson(String pin) {
        jdbc.update("delete from pers_card where person_id in (select id from pers_person where pin = ?)", pin);
        jdbc.update("delete from acc_person where id in (select id from pers_person where pin = ?)", pin);
        jdbc.update("delete from pers_person where pin = ?", pin);
    }

}
