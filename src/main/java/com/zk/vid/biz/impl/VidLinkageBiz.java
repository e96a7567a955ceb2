/*
 * Carries out a linkage's video actions on the enabled channels that getChannelsByEntity finds for
 * the triggering entities, calling the camera class once per channel. Capture writes each picture
 * as <channel id>.png under VidDataUtil.getCaptureDir(handle). Record writes one JSON record per
 * started recording as <channel id>.json under getRecordDir(handle). Pop-up only builds a JSON
 * list. A failure on one channel is logged and the loop goes on; capture and record return true
 * once at least one file was written.
 */
package com.zk.vid.biz.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zk.vid.biz.IVidChannel2EntityBiz;
import com.zk.vid.biz.IVidLinkageBiz;
import com.zk.vid.camera.VidCameraStandIn;
import com.zk.vid.entity.VidChannel;
import com.zk.vid.util.VidDataUtil;

/**
 * Video actions of a linkage, carried out by the cameras of the channels bound to the
 * triggering entities. Captured pictures and recording records are kept under the handle in
 * the folders of {@link VidDataUtil}.
 */
@Service
public class VidLinkageBiz implements IVidLinkageBiz {

    private static final Logger logger = Logger.getLogger(VidLinkageBiz.class);

    @Autowired
    private IVidChannel2EntityBiz vidChannel2EntityBiz;

    @Override
    public boolean linkageCapture(String handle, String entityIds, String entityClassName) {
        boolean captured = false;
        // The folder is computed once for all channels but created only when a first picture
        // arrives, so a run with no picture leaves no folder.
        File dir = VidDataUtil.getCaptureDir(handle);
        for (VidChannel channel : vidChannel2EntityBiz.getChannelsByEntity(entityIds, entityClassName)) {
            try {
                byte[] picture = VidCameraStandIn.capture(channel);
                // A null or zero-length picture counts as no capture and writes nothing.
                if (picture != null && picture.length > 0) {
                    Files.createDirectories(dir.toPath());
                    // Named by channel id, so a second capture of the same channel under the same
                    // handle overwrites the first.
                    Files.write(new File(dir, channel.getId() + ".png").toPath(), picture);
                    captured = true;
                }
            } catch (IOException e) {
                logger.error("capture of channel " + channel.getId() + " failed", e);
            }
        }
        return captured;
    }

    @Override
    public boolean linkageRecord(String handle, String entityIds, String entityClassName, int seconds) {
        boolean recording = false;
        File dir = VidDataUtil.getRecordDir(handle);
        for (VidChannel channel : vidChannel2EntityBiz.getChannelsByEntity(entityIds, entityClassName)) {
            String recordId = VidCameraStandIn.record(channel, seconds);
            // A null record id means the camera did not start; the channel is skipped and no file
            // is written for it.
            if (recordId == null) {
                logger.info("channel " + channel.getId() + " did not start recording");
                continue;
            }
            try {
                JSONObject record = new JSONObject();
                record.put("channelId", channel.getId());
                record.put("channelName", channel.getName());
                record.put("recordId", recordId);
                // Wall-clock milliseconds taken when the record is built, after record returned,
                // not a time reported by the camera.
                record.put("startTime", System.currentTimeMillis());
                record.put("seconds", seconds);
                Files.createDirectories(dir.toPath());
                Files.write(new File(dir, channel.getId() + ".json").toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
                // Set only after the file is written, so a recording that started but whose record
                // could not be kept does not count.
                recording = true;
            } catch (JSONException e) {
                logger.error("record of channel " + channel.getId() + " not kept", e);
            } catch (IOException e) {
                logger.error("record of channel " + channel.getId() + " not kept", e);
            }
        }
        return recording;
    }

    @Override
    public JSONArray linkagePopUpVideo(String entityIds, String entityClassName, int seconds) {
        List<VidChannel> channels = vidChannel2EntityBiz.getChannelsByEntity(entityIds, entityClassName);
        // No bound channel gives null rather than an empty array, so callers must check for null.
        if (channels.isEmpty()) {
            return null;
        }
        JSONArray devices = new JSONArray();
        try {
            for (VidChannel channel : channels) {
                JSONObject device = new JSONObject();
                device.put("id", channel.getId());
                device.put("name", channel.getName());
                device.put("channelNo", channel.getChannelNo());
                device.put("url", VidCameraStandIn.liveViewUrl(channel));
                device.put("popUpTime", seconds);
                devices.put(device);
            }
        } catch (JSONException e) {
            // A JSON failure on any channel aborts the whole list instead of returning part of it.
            throw new IllegalStateException(e);
        }
        return devices;
    }
}
