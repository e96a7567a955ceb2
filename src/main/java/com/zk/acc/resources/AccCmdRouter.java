package com.zk.acc.resources;

import com.zk.common.util.PropertiesUtil;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * The program's client of the device communication service, the separate server that talks to
 * the panels. It hands the service the command lists of a module for a device, and tells it to
 * forget what it holds of a device.
 * <p>
 * Protocol: HTTP/1.1 to the base URL of the setting {@code device.service.url}; every call is a
 * POST with a JSON body (UTF-8, {@code Content-Type: application/json}) and gets a JSON object
 * back with status 200. Any other status is an error.
 * <ul>
 * <li>{@code POST cmd/add} {@code {"sn": "<device sn>", "module": "acc", "cmds": ["<command>", ...],
 * "immediately": true|false, "commType": <n>, "timeout": <ms>}} queues the commands for the
 * device, in order ({@code immediately}: sent ahead of the queued ones; {@code commType} is the
 * device's communication type and {@code timeout}, present only for immediate commands, how long
 * the caller will wait for the result). Reply {@code {"id": <n>}}: the id under which the service
 * reports the result of the commands (the results are then asked for through the service's own
 * query paths). A negative id is an error code of the service; an {@code id} of null or no
 * {@code id} means the service took nothing.</li>
 * <li>{@code POST cmd/delDevInfo} {@code {"sns": ["<sn>", ...]}} makes the service forget what it
 * holds of these devices (connection details, options, queued commands), so it reads them anew
 * the next time the device connects. Reply {@code {"deleted": <number of devices it knew>}}.</li>
 * <li>{@code POST cmd/delCommon} {@code {"sn": "<sn>"}} drops the commands still queued for the
 * device that it has not sent yet. Reply {@code {"deleted": <number of commands dropped>}}.</li>
 * </ul>
 */
public class AccCmdRouter {

    private static Logger logger = Logger.getLogger(AccCmdRouter.class);

    /**
     * Hands a module's command list for a device to the service.
     *
     * @param cmdJson {@code module}, {@code sn}, {@code cmd} (the commands, a list or JSON array),
     *            {@code cmdType} (true for immediate commands), {@code commType} and optional
     *            {@code timeout}
     * @return the id the service gives the commands, as text, or null when it gives none
     */
    public String setCmdList(JSONObject cmdJson) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("sn", cmdJson.getString("sn"));
        body.put("module", cmdJson.getString("module"));
        body.put("cmds", toArray(cmdJson.get("cmd")));
        body.put("immediately", cmdJson.optBoolean("cmdType", false));
        if (cmdJson.has("commType") && !cmdJson.isNull("commType")) {
            body.put("commType", cmdJson.getInt("commType"));
        }
        if (cmdJson.has("timeout")) {
            body.put("timeout", cmdJson.getInt("timeout"));
        }
        JSONObject reply = PropertiesUtil.sendWebRequest("cmd/add", body);
        if (!reply.has("id") || reply.isNull("id")) {
            return null;
        }
        return String.valueOf(reply.getLong("id"));
    }

    /**
     * Makes the service forget the given devices.
     *
     * @param sns one serial number or several separated by commas
     */
    public void delDevInfo(String sns) {
        try {
            JSONArray snArray = new JSONArray();
            for (String sn : StringUtils.split(StringUtils.defaultString(sns), ",")) {
                if (StringUtils.isNotBlank(sn)) {
                    snArray.put(sn.trim());
                }
            }
            if (snArray.length() == 0) {
                return;
            }
            JSONObject body = new JSONObject();
            body.put("sns", snArray);
            PropertiesUtil.sendWebRequest("cmd/delDevInfo", body);
        } catch (Exception e) {
            // The caller's own change (delete, re-register) goes on; the service rereads the device.
            logger.error("delDevInfo " + sns, e);
        }
    }

    /**
     * Drops the commands the service still holds unsent for a device.
     *
     * @param snJson {@code SN}: the device serial number
     */
    public void delRedisCommonCmd(JSONObject snJson) {
        try {
            JSONObject body = new JSONObject();
            body.put("sn", snJson.getString("SN"));
            PropertiesUtil.sendWebRequest("cmd/delCommon", body);
        } catch (Exception e) {
            logger.error("delRedisCommonCmd " + snJson, e);
        }
    }

    private JSONArray toArray(Object cmds) throws JSONException {
        if (cmds instanceof JSONArray) {
            return (JSONArray) cmds;
        }
        JSONArray array = new JSONArray();
        if (cmds instanceof Collection) {
            for (Object cmd : (Collection<?>) cmds) {
                array.put(String.valueOf(cmd));
            }
        } else if (cmds != null) {
            array.put(cmds.toString());
        }
        return array;
    }
}
