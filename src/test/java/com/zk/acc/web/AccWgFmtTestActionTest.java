/*
 * Drives the Wiegand format test actions: start and stop on a panel, reading a card frame reported
 * by the device service, the filter of devices offered, and the recommendation of a card and
 * parity format from sample frames. putTestingDevice marks the panel as supporting the test by
 * editing its AccSupportFunList option. frame builds a 26-bit frame with correct parity, so the
 * recommendation can be checked against known site and card numbers. The panel's state, read with
 * simState, shows the WGFmtTestOn option each start and stop sends.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.resources.AccRTDataResource;
import com.zk.common.exception.ZKBusinessException;

/** Wiegand format test (start, stop, read a card, recommend a format). */
public class AccWgFmtTestActionTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    /** The panel put in place, reporting support of the Wiegand format test (function 10). */
    private AccDevice putTestingDevice() throws Exception {
        AccDevice dev = putDevice(SN);
        String funs = jdbc.queryForObject("select option_value from acc_device_option where dev_id = ? and option_name = 'AccSupportFunList'",
                String.class, dev.getId());
        // Sets character index 10, the flag of function 10, and keeps the rest; the list must be
        // at least 11 characters long.
        jdbc.update("update acc_device_option set option_value = ? where dev_id = ? and option_name = 'AccSupportFunList'",
                funs.substring(0, 10) + "1" + funs.substring(11), dev.getId());
        return dev;
    }

    /** A 26-bit Wiegand frame: even parity, 8-bit site code, 16-bit card number, odd parity. */
    private static String frame(int site, int card) {
        // leftPad only pads, so the site must be 0 to 255 and the card 0 to 65535 for the frame to
        // stay 26 bits.
        String bits = StringUtils.leftPad(Integer.toBinaryString(site), 8, '0') + StringUtils.leftPad(Integer.toBinaryString(card), 16, '0');
        // The lead bit makes the first 13 bits even, the tail bit makes the last 13 odd: for site
        // 12 and card 34567 the first 12 bits 000011001000 hold 3 ones, giving 1, and the last 12,
        // 011100000111, hold 6, giving 1.
        return StringUtils.countMatches(bits.substring(0, 12), "1") % 2 + bits + (1 - StringUtils.countMatches(bits.substring(12), "1") % 2);
    }

    @Test
    public void startReadAndStop() throws Exception {
        AccDevice dev = putTestingDevice();
        AccDevice other = putDevice("SIMC3400002");
        assertEquals("ok", callJson(AccWgFmtTestAction.class, "start", "id", "" + dev.getId()).getString("ret"));
        assertEquals("1", simState(SN).getJSONObject("options").getString("WGFmtTestOn"));
        // only devices with the test are offered
        String[] filtered = call(AccWgFmtTestAction.class, "getAllFilterId").split(",");
        assertTrue(Arrays.asList(filtered).contains("" + other.getId()) && !Arrays.asList(filtered).contains("" + dev.getId()));

        // a card shown at the reader, as the device service reports it
        String frame = frame(12, 34567);
        // Stands in for the device service posting the frame as read at door 1, inOutState 0.
        context.getBean(AccRTDataResource.class).setWgTestData(new JSONObject().put("sn", SN).put("bitscount", 26)
                .put("orgCardNo", frame).put("doorNo", 1).put("inOutState", 0));
        JSONObject read = callJson(AccWgFmtTestAction.class, "readerCard", "id", "" + dev.getId());
        assertEquals(read.toString(), frame, read.getJSONObject("data").getString("orgCardNo"));
        // each reading is given once
        assertEquals("500", callJson(AccWgFmtTestAction.class, "readerCard", "id", "" + dev.getId()).getString("ret"));

        callJson(AccWgFmtTestAction.class, "stop", "id", "" + dev.getId());
        assertEquals("0", simState(SN).getJSONObject("options").getString("WGFmtTestOn"));
    }

    @Test
    public void aDeviceWithoutTheTestIsRefused() throws Exception {
        AccDevice dev = putDevice("SIMC3400002");
        int before = jdbc.queryForObject("select count(*) from acc_device", Integer.class);
        try {
            // The action is called by reflection, so its business exception arrives wrapped in
            // InvocationTargetException.
            call(AccWgFmtTestAction.class, "start", "id", "" + dev.getId());
            fail("started");
        } catch (InvocationTargetException e) {
            assertEquals("${acc_dev_devNotSupportFunction}", ((ZKBusinessException) e.getCause()).getMessage());
        }
        // The refusal changes no device rows and sends no WGFmtTestOn option to that panel.
        assertEquals(before, (int) jdbc.queryForObject("select count(*) from acc_device", Integer.class));
        assertTrue(!simState("SIMC3400002").getJSONObject("options").has("WGFmtTestOn"));
    }

    @Test
    public void recommendsTheFormatAndDerivesTheSiteCode() throws Exception {
        // Two sample frames of site 12, cards 34567 and 1021, with their card numbers given and
        // site codes left empty.
        JSONObject ret = callJson(AccWgFmtTestAction.class, "recommendFmt", "bitscount", "26", "withSizeCode", "true",
                "orgCardNo", frame(12, 34567) + "," + frame(12, 1021), "cardNo", "34567,1021", "sizeCode", ",");
        JSONObject data = ret.getJSONObject("data");
        // Parity, 8 site bits, 16 card bits and parity, as frame builds them.
        assertEquals("p" + StringUtils.repeat("s", 8) + StringUtils.repeat("c", 16) + "p", data.getString("cardFmt"));
        // 13 even-parity bits then 13 odd-parity bits, matching the halves that frame covers.
        assertEquals(StringUtils.repeat("e", 13) + StringUtils.repeat("o", 13), data.getString("parityFmt"));
        // The site code is read back from the frames' site bits, 12.
        assertEquals(12, data.getInt("sizeCode"));
    }
}
