/*
 * Drives the device actions through call and callJson, which return the action's output as text or
 * as JSON. Each test checks the reply, the acc_device tables and the simulated panel's state, read
 * with simStateNow. Three panels are used: a push panel, a pull network panel at PULL_IP and a
 * serial RS-485 panel. Tests that change a panel's address, password, threshold, network mode or
 * server address set the old value back in a finally block. Commands a panel should receive are
 * awaited with waitForCommand, which polls the panel's command log.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.junit.Test;
import org.springframework.transaction.support.TransactionTemplate;

import com.zk.acc.AccTestSupport;
import com.zk.acc.biz.impl.AccDeviceBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;

/**
 * Finding and adding devices (the licence refuses adding), and editing, deleting,
 * enabling, re-addressing devices and their passwords, with the commands the panels receive.
 */
public class AccDeviceManageTest extends AccTestSupport {

    /**
     * Serial numbers of the three simulated panels. putDevice puts one in place and removeDevice
     * takes it out.
     */
    private static final String PUSH = "SIMP7200001";
    private static final String PULL = "SIMC3400002";
    private static final String RS485 = "SIMC3100003";
    /**
     * The address the pull panel answers on. getDevInfo reaches it here, and the address and
     * password tests restore it.
     */
    private static final String PULL_IP = "127.0.10.12";

    // ---- find and add ----------------------------------------------------------------

    @Test
    public void searchListsThePanelsTheServiceFinds() throws Exception {
        // Asks the simulator to delete its device info for the two network panels before the
        // search runs.
        sim("cmd/delDevInfo", new JSONObject().put("sns", new JSONArray(Arrays.asList(PUSH, PULL))));
        // nowTime comes back unchanged in data.nowTime, as asserted below.
        JSONObject reply = callJson(AccDeviceAction.class, "searchDev", "nowTime", "ADM-now");
        assertEquals(reply.toString(), "ok", reply.getString("ret"));
        JSONObject data = reply.getJSONObject("data");
        JSONArray devs = data.getJSONArray("devData");
        assertEquals(devs.length(), data.getInt("devCount"));
        assertEquals("ADM-now", data.getString("nowTime"));
        // find fails the test when the serial number is not in the list.
        JSONObject pull = find(devs, PULL);
        assertEquals(PULL_IP, pull.getString("IP"));
        assertEquals("pull", pull.getString("Protype"));
        assertEquals("34", pull.getString("MachineType"));   // from the searchDevEx options
        assertEquals("push", find(devs, PUSH).getString("Protype"));
        assertFalse(devs.toString().contains(RS485));   // a serial panel is not found on the net
    }

    @Test
    public void search485DevMarksFoundAndAddedAddresses() throws Exception {
        removeDevice(RS485);
        // Addresses 1 to 5 give five entries, one per address, in order.
        JSONArray addrs = callJson(AccDeviceAction.class, "search485Dev", "serialPortNo", "1", "addrFrom", "1",
                "addrTo", "5", "baudRate", "38400").getJSONArray("data");
        assertEquals(5, addrs.length());   // two rounds: 1-4 and 5
        assertEquals(1, addrs.getJSONObject(0).getInt("addr"));
        // isExist holds an i18n key, which i18n resolves to the text compared here.
        assertEquals("Yes", i18n(addrs.getJSONObject(0).getString("isExist")));
        // add is false because RS485 was removed above, so no stored device has this port, address
        // and baud rate.
        assertFalse(addrs.getJSONObject(0).getBoolean("add"));
        assertEquals(5, addrs.getJSONObject(4).getInt("addr"));
        assertEquals("No", i18n(addrs.getJSONObject(4).getString("isExist")));

        AccDevice dev = putDevice(RS485);
        // Gives the stored panel the port, address and baud rate searched for, so the search marks
        // it as added.
        jdbc.update("update acc_device set com_port = 1, com_address = 1, baudrate = 38400 where id = ?", dev.getId());
        addrs = callJson(AccDeviceAction.class, "search485Dev", "serialPortNo", "1", "addrFrom", "1",
                "addrTo", "1", "baudRate", "38400").getJSONArray("data");
        assertTrue(addrs.getJSONObject(0).getBoolean("add"));   // already held in the database
    }

    @Test
    public void addingIsRefusedByTheLicence() throws Exception {
        // The pull panel is removed first so that getDevInfo meets it as a new device.
        removeDevice(PULL);
        JSONObject reply = callJson(AccDeviceAction.class, "getDevInfo", "commTypeVal", "1", "ipAddress", PULL_IP,
                "ipPort", "4370", "commPwd", "");
        assertEquals(reply.toString(), "noLicense", reply.getString("ret"));
        assertEquals("No licence for this module", reply.getString("msg"));
        // The reply still carries the panel's data with its serial number, but no acc_device row
        // is written.
        assertTrue(reply.getString("data").contains("~SerialNumber=" + PULL));
        assertEquals(0, count("select count(*) from acc_device where sn = ?", PULL));

        // The push-panel count check is refused by the licence as well.
        reply = callJson(AccDeviceAction.class, "validPushDevCount", "sn", PUSH, "machineType", "72");
        assertEquals("noLicense", reply.getString("ret"));
    }

    @Test
    public void devInfoOfAnUnreachableAddressIsACommError() throws Exception {
        // No panel answers at this address.
        JSONObject reply = callJson(AccDeviceAction.class, "getDevInfo", "commTypeVal", "1", "ipAddress", "127.0.10.254",
                "ipPort", "4370", "commPwd", "");
        assertEquals("500", reply.getString("ret"));
        // msg is the text the commStatus dictionary holds for code -1.
        assertEquals(commStatus("-1"), reply.getString("msg"));
    }

    @Test
    public void remoteRegistrationListsOnlineFingerPanelsWithoutFvAndSendsTheEnrolment() throws Exception {
        AccDevice dev = putDevice(PUSH);
        AccDevice pull = putDevice(PULL);
        // function 40 of the support list is remote registration; the PULL panel lacks it
        jdbc.update("update acc_device_option set option_value = rpad(option_value, 40, '0') || '1' where dev_id = ? and option_name = 'AccSupportFunList'", dev.getId());
        addOption(dev, "FingerFunOn", "1");
        addOption(pull, "FingerFunOn", "1");
        // data maps device id strings to serial numbers.
        JSONObject devs = callJson(AccDeviceAction.class, "getRomteRegistDev", "optionName", "FingerFunOn").getJSONObject("data");
        assertEquals(PUSH, devs.getString(dev.getId().toString()));
        assertFalse(devs.has(pull.getId().toString()));
        addOption(dev, "FvFunOn", "1");   // a finger-vein panel enrols through its vein option
        assertFalse(callJson(AccDeviceAction.class, "getRomteRegistDev", "optionName", "FingerFunOn").getJSONObject("data")
                .has(dev.getId().toString()));

        JSONObject reply = callJson(AccDeviceAction.class, "remoteRegistration", "devId", dev.getId().toString(),
                "templateType", "1", "templateNo", "6", "pin", "ADM-r1");
        assertTrue(reply.getInt("msg") > 0);   // the command id the page polls with getRemoteTemplate
        // The enrolment command carries type, number and pin as tab-separated fields.
        waitForCommand(PUSH, "ENROLL_BIO TYPE=1\tNO=6\tPIN=ADM-r1\t");
    }

    // ---- edit, delete, enable, re-address --------------------------------------------

    @Test
    public void editRenamesTheDeviceAndTheNameCheckSeesIt() throws Exception {
        AccDevice dev = putDevice(PULL);
        // Sends the device's own values back with only the alias changed.
        JSONObject reply = callJson(AccDeviceAction.class, "edit", editParams(dev, "ADM-Front"));
        assertEquals(reply.toString(), "ok", reply.getString("ret"));
        assertEquals("edit", reply.getString("data"));
        assertEquals("ADM-Front", jdbc.queryForObject("select alias from acc_device where id = ?", String.class, dev.getId()));
        assertEquals(PULL, jdbc.queryForObject("select sn from acc_device where id = ?", String.class, dev.getId()));
        // Editing keeps the pull panel's four doors.
        assertEquals(4, count("select count(*) from acc_door where dev_id = ?", dev.getId()));

        // isExist answers false when another device has the alias, and true when the alias is free
        // or belongs to the same device.
        assertEquals("false", call(AccDeviceAction.class, "isExist", "accDevice.alias", "ADM-Front"));
        assertEquals("true", call(AccDeviceAction.class, "isExist", "accDevice.alias", "ADM-Front",
                "accDevice.id", dev.getId().toString()));   // its own name
        assertEquals("true", call(AccDeviceAction.class, "isExist", "accDevice.alias", "ADM-Unused"));
        // checkDevExist answers true here, with devices present.
        assertEquals("true", call(AccDeviceAction.class, "checkDevExist"));
    }

    @Test
    public void deleteRemovesTheDeviceAndTellsTheService() throws Exception {
        AccDevice dev = putDevice(RS485);
        sim("cmd/add", new JSONObject().put("sn", RS485).put("cmds", new JSONArray()));   // the service holds it
        // simStateNow reports whether the service holds the panel.
        assertTrue(simStateNow(RS485).getBoolean("added"));
        JSONObject reply = callJson(AccDeviceAction.class, "del", "ids", dev.getId().toString());
        assertEquals(reply.toString(), "ok", reply.getString("ret"));
        assertEquals(0, count("select count(*) from acc_device where id = ?", dev.getId()));
        assertEquals(0, count("select count(*) from acc_door where dev_id = ?", dev.getId()));
        // Deleting the device also removes its doors and option rows.
        assertEquals(0, count("select count(*) from acc_device_option where dev_id = ?", dev.getId()));
        assertFalse(simStateNow(RS485).getBoolean("added"));
    }

    @Test
    public void disableAndEnableReachThePanel() throws Exception {
        AccDevice dev = putDevice(PULL);
        // enable runs in finally, so a failed assert does not leave the panel disabled.
        try {
            call(AccDeviceAction.class, "disable", "ids", dev.getId().toString());
            assertFalse(jdbc.queryForObject("select enabled from acc_device where id = ?", Boolean.class, dev.getId()));
            assertFalse(simStateNow(PULL).getBoolean("enabled"));
        } finally {
            call(AccDeviceAction.class, "enable", "ids", dev.getId().toString());
        }
        assertTrue(jdbc.queryForObject("select enabled from acc_device where id = ?", Boolean.class, dev.getId()));
        assertTrue(simStateNow(PULL).getBoolean("enabled"));
    }

    @Test
    public void aChildIsNotEnabledUnderADisabledParent() throws Exception {
        AccDevice parent = putDevice(PULL);
        AccDevice child = putDevice(RS485);
        // Both devices start disabled, with the child linked to the parent.
        jdbc.update("update acc_device set enabled = false where id in (?, ?)", parent.getId(), child.getId());
        jdbc.update("update acc_device set parent_id = ? where id = ?", parent.getId(), child.getId());
        try {
            // Calls the business bean directly, so the ZKBusinessException arrives as itself.
            // Through call it comes wrapped in InvocationTargetException, as the network-mode test
            // shows.
            context.getBean(AccDeviceBiz.class).enableOrDisableDev(true, child.getId());
            fail("enabled under a disabled parent");
        } catch (ZKBusinessException e) {
            // The refused enable leaves the child disabled.
            assertFalse(jdbc.queryForObject("select enabled from acc_device where id = ?", Boolean.class, child.getId()));
        } finally {
            // Unlinks the child in finally. Both enabled flags stay false.
            jdbc.update("update acc_device set parent_id = null where id = ?", child.getId());
        }
    }

    @Test
    public void updateIpAddrSetsThePanelAddressAndRestartsIt() throws Exception {
        AccDevice dev = putDevice(PULL);
        try {
            // The new address is stored and set as the panel's IPAddress option, and the panel
            // gets CONTROL DEVICE 03; the reply says the device restarts.
            JSONObject reply = callJson(AccDeviceAction.class, "updateIpAddr", "accDevice.id", dev.getId().toString(),
                    "accDevice.ipAddress", "127.0.10.112", "accDevice.gateway", "127.0.0.1", "accDevice.subnetMask", "255.0.0.0");
            assertEquals(reply.toString(), "ok", reply.getString("ret"));
            assertEquals("The device restarts to apply the change", reply.getString("msg"));
            assertEquals("127.0.10.112", jdbc.queryForObject("select ip_address from acc_device where id = ?", String.class, dev.getId()));
            assertEquals("127.0.10.112", simStateNow(PULL).getJSONObject("options").getString("IPAddress"));
            waitForCommand(PULL, "CONTROL DEVICE 03");
        } finally {
            // Puts PULL_IP back so the other tests reach the pull panel there.
            call(AccDeviceAction.class, "updateIpAddr", "accDevice.id", dev.getId().toString(),
                    "accDevice.ipAddress", PULL_IP, "accDevice.gateway", "127.0.0.1", "accDevice.subnetMask", "255.0.0.0");
        }
        assertEquals(PULL_IP, simStateNow(PULL).getJSONObject("options").getString("IPAddress"));
    }

    @Test
    public void commPasswordChangeReachesThePanelAndTheChecks() throws Exception {
        AccDevice dev = putDevice(PULL);
        String id = dev.getId().toString();
        try {
            JSONObject reply = callJson(AccDeviceAction.class, "updateCommPwd", "accDevice.id", id, "accDevice.commPwd", "ADM123");
            assertEquals(reply.toString(), "ok", reply.getString("ret"));
            assertEquals("ADM123", jdbc.queryForObject("select comm_pwd from acc_device where id = ?", String.class, dev.getId()));
            assertEquals("ADM123", simStateNow(PULL).getJSONObject("options").getString("ComPwd"));
            // checkPwd compares the given old password with the stored one, so the empty password
            // no longer matches.
            assertEquals("false", call(AccDeviceAction.class, "checkPwd", "deviceId", id, "oldCommPwd", ""));
            assertEquals("true", call(AccDeviceAction.class, "checkPwd", "deviceId", id, "oldCommPwd", "ADM123"));
            // the panel now wants the new password
            reply = callJson(AccDeviceAction.class, "getDevInfo", "commTypeVal", "1", "ipAddress", PULL_IP,
                    "ipPort", "4370", "commPwd", "");
            // getDevInfo with the empty password now fails with ret 500.
            assertEquals("500", reply.getString("ret"));
        } finally {
            // Resets to the empty password, which getDevInfo in the other tests sends.
            call(AccDeviceAction.class, "updateCommPwd", "accDevice.id", id, "accDevice.commPwd", "");
        }
        assertEquals("", simStateNow(PULL).getJSONObject("options").getString("ComPwd"));
    }

    @Test
    public void modifyIPAddressWithAWrongPasswordLeavesThePanel() throws Exception {
        JSONObject reply = callJson(AccDeviceAction.class, "modifyIPAddress", "type", "devIP", "mac", "00:17:61:c8:00:02",
                "newIP", "127.0.10.120", "subnetMask", "255.0.0.0", "gateway", "127.0.0.1", "commPwd", "ADM-wrong");
        // The wrong password makes modifyIPAddress answer pwdError, and the pull panel keeps
        // PULL_IP.
        assertEquals("pwdError", reply.getString("ret"));
        assertEquals("The address was not changed: wrong communication password", reply.getString("msg"));
        assertEquals(PULL_IP, simStateNow(PULL).getJSONObject("options").getString("IPAddress"));
    }

    @Test
    public void operationPasswordFollowsTheKeyword() throws Exception {
        // Kept so that finally can restore the keyword.
        String old = PropertiesUtil.getValue("acc.addDeviceOperKeyword");
        // A wrong old keyword, or none at all, is refused with 400, and the stored keyword stays
        // as it was.
        JSONObject reply = callJson(AccDeviceAction.class, "updateKeyword", "oldKeyword", "ADM-not-it", "newKeyword", "ADM");
        assertEquals("400", reply.getString("ret"));
        assertEquals("400", callJson(AccDeviceAction.class, "updateKeyword", "newKeyword", "ADM").getString("ret"));
        assertEquals(old, PropertiesUtil.getValue("acc.addDeviceOperKeyword"));
        try {
            assertEquals("ok", callJson(AccDeviceAction.class, "updateKeyword", "oldKeyword", old, "newKeyword", "ADM").getString("ret"));
            // Today's date as yyyyMMdd digits. unsorted keeps their original order for the check
            // that must fail.
            char[] today = new SimpleDateFormat("yyyyMMdd").format(new Date()).toCharArray();
            String unsorted = new String(today);
            // The expected password is the three keyword digits followed by the date digits in
            // ascending order. Date digits 3, 1, 2 would give 709123.
            Arrays.sort(today);
            // A -> 37 % 10, D -> 40 % 10, M -> 49 % 10 (places in 0-9a-zA-Z, from 1), then the sorted date digits
            assertEquals("true", call(AccDeviceAction.class, "checkOperPwd", "operationPwd", "709" + new String(today)));
            // A correct password is also kept in the session as operationPwd.
            assertEquals("709" + new String(today), request.getSession().getAttribute("operationPwd"));
            assertEquals("false", call(AccDeviceAction.class, "checkOperPwd", "operationPwd", "709" + unsorted));
        } finally {
            // Restores the original keyword, giving ADM as the old one.
            call(AccDeviceAction.class, "updateKeyword", "oldKeyword", "ADM", "newKeyword", old);
        }
    }

    @Test
    public void mThresholdIsSentAndStoredUnlessThePanelIsRfOnly() throws Exception {
        AccDevice dev = putDevice(PUSH);   // ~IsOnlyRFMachine=1, MThreshold 35
        String id = dev.getId().toString();
        // The panel's current value, kept to show that the first update leaves it alone.
        String onPanel = simStateNow(PUSH).getJSONObject("options").getString("MThreshold");
        assertEquals("ok", callJson(AccDeviceAction.class, "updateMThreshold", "accDevice.id", id, "mThreshold", "41").getString("ret"));
        // While ~IsOnlyRFMachine is 1, the update answers ok but changes neither the option row
        // nor the panel.
        assertEquals("35", option(dev, "MThreshold"));
        assertEquals(onPanel, simStateNow(PUSH).getJSONObject("options").getString("MThreshold"));
        // Setting the RF-only flag to 0 lets the next update go through.
        jdbc.update("update acc_device_option set option_value = '0' where dev_id = ? and option_name = '~IsOnlyRFMachine'", dev.getId());
        try {
            JSONObject reply = callJson(AccDeviceAction.class, "updateMThreshold", "accDevice.id", id, "mThreshold", "41");
            assertEquals("The device restarts to apply the change", reply.getString("msg"));
            assertEquals("41", option(dev, "MThreshold"));
            assertEquals("41", simStateNow(PUSH).getJSONObject("options").getString("MThreshold"));
            waitForCommand(PUSH, "CONTROL DEVICE 03");
        } finally {
            // Puts the threshold back to 35.
            call(AccDeviceAction.class, "updateMThreshold", "accDevice.id", id, "mThreshold", "35");
        }
    }

    @Test
    public void netConnectModeStoresTheWifiSettingsAndRejectsAnUnknownMode() throws Exception {
        AccDevice dev = putDevice(PUSH);
        String id = dev.getId().toString();
        try {
            // Mode 2 stores the SSID and key as options and sends them to the panel.
            call(AccDeviceAction.class, "updateNetConnectMode", "id", id, "netConnectMode", "2", "wirelessSSID", "ADM-ssid", "wirelessKey", "ADM-key");
            assertEquals("2", option(dev, "NetConnectMode"));
            assertEquals("ADM-ssid", option(dev, "WirelessSSID"));
            assertEquals("ADM-key", option(dev, "WirelessKey"));
            assertEquals("ADM-ssid", simStateNow(PUSH).getJSONObject("options").getString("WirelessSSID"));
            try {
                // Mode 7 is refused. The reflective call wraps the ZKBusinessException in
                // InvocationTargetException.
                call(AccDeviceAction.class, "updateNetConnectMode", "id", id, "netConnectMode", "7");
                fail("unknown mode accepted");
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause() instanceof ZKBusinessException);
            }
            // The refusal leaves the stored mode at 2.
            assertEquals("2", option(dev, "NetConnectMode"));
        } finally {
            call(AccDeviceAction.class, "updateNetConnectMode", "id", id, "netConnectMode", "0");
        }
        assertEquals("0", option(dev, "NetConnectMode"));
        assertEquals("ADM-ssid", option(dev, "WirelessSSID"));   // kept for the Wi-Fi mode only
    }

    @Test
    public void serverAddressesAndRs485AddressReachThePanel() throws Exception {
        AccDevice dev = putDevice(PUSH);
        String id = dev.getId().toString();
        // The panel's options before the changes, used in finally to restore the web server
        // address.
        JSONObject before = simStateNow(PUSH).getJSONObject("options");
        call(AccDeviceAction.class, "getRs485Addr", "id", id);
        // For this push panel, getRs485Addr puts the not-supported placeholder in the failedReason
        // request attribute.
        assertEquals("${acc_dev_devNotSupportFunction}", request.getAttribute("failedReason"));   // push panels keep theirs
        try {
            assertEquals("ok", callJson(AccDeviceAction.class, "updateRs485Addr", "accDevId", id, "comAddr", "9").getString("ret"));
            // count reads the single column as an integer, here the stored RS-485 address.
            assertEquals(9, count("select com_address from acc_device where id = ?", dev.getId()));
            assertEquals("ok", callJson(AccDeviceAction.class, "updateServerIPAndPort", "accDevice.id", id,
                    "webServerIP", "127.0.0.9", "webServerPort", "8097", "clearAllData", "false").getString("ret"));
            // option's queryForObject needs exactly one row per name, so each row is added once
            // here before the update.
            addOption(dev, "IPCLinkFunOn", "0");
            addOption(dev, "IPCLinkServerIP", "0");
            assertEquals("ok", callJson(AccDeviceAction.class, "updateIPCLinkServerIp", "accDevice.id", id,
                    "ipclinkServerIP", "127.0.0.8", "ipclinkServerPort", "8001", "ipclinkFunOn", "1").getString("ret"));
            assertEquals("1", option(dev, "IPCLinkFunOn"));
            assertEquals("127.0.0.8", option(dev, "IPCLinkServerIP"));
            JSONObject opts = simStateNow(PUSH).getJSONObject("options");
            // The RS-485 address shows up on the panel as DeviceID.
            assertEquals("9", opts.getString("DeviceID"));
            assertEquals("127.0.0.9", opts.getString("WebServerIP"));
            assertEquals("8097", opts.getString("WebServerPort"));
            assertEquals("8001", opts.getString("IPCLinkServerPort"));
        } finally {
            // Only the web server address is restored. The RS-485 and IPC link values stay as set.
            call(AccDeviceAction.class, "updateServerIPAndPort", "accDevice.id", id, "webServerIP", before.getString("WebServerIP"),
                    "webServerPort", before.getString("WebServerPort"), "clearAllData", "false");
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    /** Adds an option row to the device, as the panel reports one. */
    private void addOption(AccDevice dev, String name, String value) {
        // Each call inserts a new row. A second row with the same name would make option fail,
        // since it expects a single row.
        jdbc.update("insert into acc_device_option (id, dev_id, option_name, option_value, option_type)"
                + " values (nextval('hibernate_sequence'), ?, ?, ?, 2)", dev.getId(), name, value);
    }

    private String option(AccDevice dev, String name) {
        // Fails unless exactly one row has this device and option name.
        return jdbc.queryForObject("select option_value from acc_device_option where dev_id = ? and option_name = ?",
                String.class, dev.getId(), name);
    }

    /** The request parameters of the device edit form for this device, with a new alias. */
    private String[] editParams(AccDevice dev, String alias) {
        // Current values go back unchanged apart from the alias. Enabled, fourToTwo, registration
        // and area 1 are fixed, and the daylight-saving time and parent ids are empty strings.
        return new String[] { "accDevice.id", dev.getId().toString(), "accDevice.alias", alias, "accDevice.sn", dev.getSn(),
            "accDevice.deviceName", dev.getDeviceName(), "accDevice.machineType", dev.getMachineType().toString(),
            "accDevice.commType", dev.getCommType().toString(), "accDevice.ipAddress", dev.getIpAddress(),
            "accDevice.ipPort", dev.getIpPort().toString(), "accDevice.commPwd", dev.getCommPwd(),
            "accDevice.fwVersion", dev.getFwVersion(), "accDevice.enabled", "true", "accDevice.fourToTwo", "false",
            "accDevice.isRegistrationDevice", "true", "accDevice.acpanelType", dev.getAcpanelType().toString(),
            "accDevice.baseArea.id", "1", "accDevice.accDSTime.id", "", "accDevice.parentDevice.id", "" };
    }

    private static JSONObject find(JSONArray devs, String sn) throws Exception {
        for (int i = 0; i < devs.length(); i++) {
            // optString gives an empty string when SN is missing, so such entries do not match.
            if (sn.equals(devs.getJSONObject(i).optString("SN"))) {
                return devs.getJSONObject(i);
            }
        }
        throw new AssertionError(sn + " not in " + devs);
    }

    private int count(String sql, Object arg) {
        // queryForObject fails unless the query yields exactly one row.
        return jdbc.queryForObject(sql, Integer.class, arg);
    }

    private String i18n(String key) {
        return PageUtil.i18n(key);
    }

    private String commStatus(String code) {
        // Looks up the text of a status code in the commStatus dictionary.
        return DictionaryMemoryUtils.getInstance().getDictionarysMap().get("commStatus").get(code);
    }

    /** Removes the device with this sn, if any, as putDevice does before putting it in place. */
    private void removeDevice(final String sn) {
        // Runs in its own transaction, so the delete is committed before the test goes on.
        new TransactionTemplate(transactionManager).execute(status -> {
            Session session = sessionFactory.getCurrentSession();
            for (Object old : session.createQuery("from AccDevice where sn = ?1").setParameter(1, sn).list()) {
                session.delete(old);
            }
            return null;
        });
    }

    /** Waits (up to 10 s) until the panel's command log holds a command starting with this text. */
    private void waitForCommand(String sn, String prefix) throws Exception {
        // 50 rounds of 200 ms give the 10 s bound. The whole log is scanned on every round.
        for (int i = 0; i < 50; i++) {
            JSONArray log = simStateNow(sn).getJSONArray("log");
            for (int j = 0; j < log.length(); j++) {
                if (log.getJSONObject(j).getString("cmd").startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(200);
        }
        // On timeout, the failure message includes the panel's full command log.
        fail(sn + " got no " + prefix + ": " + simStateNow(sn).getJSONArray("log"));
    }

}
