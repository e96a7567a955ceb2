/*
 * Adds two simulated panels and checks that both serial numbers appear in the getAll grid, and
 * that the second appears in the device tree JSON.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.acc.AccTestSupport;

/** The device list, tree and look-ups. */
public class AccDeviceListTest extends AccTestSupport {

    @Test
    public void listsTheAddedDevices() throws Exception {
        putDevice("SIMP7200001");
        putDevice("SIMC3400002");
        String grid = call(AccDeviceAction.class, "getAll");
        assertTrue(grid, grid.contains("SIMP7200001") && grid.contains("SIMC3400002"));
        JSONObject tree = new JSONObject(call(AccDeviceAction.class, "getDevTreeJson"));
        assertTrue(tree.toString(), tree.toString().contains("SIMC3400002"));
    }
}
