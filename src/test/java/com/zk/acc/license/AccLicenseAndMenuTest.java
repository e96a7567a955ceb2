/*
 * Runs two integration checks on the shared simulator and web helpers. In the first, licence
 * activation must leave a device that supports card encryption untouched: no new simulator
 * commands and no reader flagged as encrypted. In the second, the module menu action forwards to
 * its JSP, and the single acc entry it lists in turn forwards to the occupancy list. sentCommands
 * snapshots the simulator's log and queue so the strings from before and after activation can be
 * compared.
 */
package com.zk.acc.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.google.common.collect.Multimap;
import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;

/**
 * The licence activation callback changes nothing while the licence service refuses.
 * The module menu entries, acc's among them, collected on the start page.
 */
public class AccLicenseAndMenuTest extends AccTestSupport {

    /** The commands the simulated panel ran last and has queued. */
    private String sentCommands(String sn) throws Exception {
        // Joins the executed log and the pending queue, so any command sent or queued changes the
        // returned string.
        JSONObject state = simStateNow(sn);
        return state.getJSONArray("log").toString() + state.getJSONArray("queue").toString();
    }

    @Test
    public void activationWithRefusingLicenceLeavesEncryptingDeviceAlone() throws Exception {
        AccDevice dev = putDevice("SIMC3100003");
        // the device supports card encryption (function 34), so a licence with card control would encrypt its readers
        jdbc.update("update acc_device_option set option_value = ? where dev_id = ? and option_name = 'AccSupportFunList'",
                "0000000000000000000000000000000000100000", dev.getId());
        // Adds the option only if the update above found no row, so the flag is set whether or not
        // putDevice created that option.
        jdbc.update("insert into acc_device_option (id, dev_id, option_name, option_value, option_type)"
                + " select nextval('hibernate_sequence'), ?, 'AccSupportFunList', '0000000000000000000000000000000000100000', 2"
                + " where not exists (select 1 from acc_device_option where dev_id = ? and option_name = 'AccSupportFunList')",
                dev.getId(), dev.getId());
        String before = sentCommands("SIMC3100003");

        context.getBean(AccLicenseCheckInnerInvoke.class).activateSuccess();

        // The pause gives any commands sent after activation time to reach the simulator before
        // the comparison.
        Thread.sleep(300);
        assertEquals(before, sentCommands("SIMC3100003"));
        // No reader on this device's doors may be marked as encrypted.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from acc_reader r join acc_door d on d.id = r.door_id"
                + " where d.dev_id = ? and r.reader_encrypt = true", Integer.class, dev.getId()));
    }

    @Test
    public void startPageListsTheAccEntryLeadingToTheOccupancyList() throws Exception {
        // struts() runs the action on the shared mock request and response that the assertions
        // read.
        struts("/moduleMenu.action");
        assertEquals("/WEB-INF/jsp/moduleMenu.jsp", response.getForwardedUrl());
        @SuppressWarnings("unchecked")
        Multimap<String, String> menus = (Multimap<String, String>) request.getAttribute("moduleMenus");
        // acc contributes exactly one menu entry, the occupancy list action.
        assertEquals(Collections.singleton("acc_listAccOccupancy.action"), menus.get("acc"));

        // Follows that entry to check that it forwards to the occupancy JSP with a list attribute.
        struts("/" + menus.get("acc").iterator().next());
        assertEquals("/WEB-INF/jsp/acc/listAccOccupancy.jsp", response.getForwardedUrl());
        assertTrue(request.getAttribute("accOccupancyList") instanceof List);
    }
}
