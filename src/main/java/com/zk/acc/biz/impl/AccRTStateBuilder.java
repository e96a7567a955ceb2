package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccDevRTMonitorDataBean;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccEnumUtil;
import com.zk.acc.util.AccMonitorUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.bll.bean.DevRTStateBean;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Live state of doors and auxiliary points, read from the real-time state of their device that
 * the device communication service keeps in Redis ("DEV_RTMONITOR_STATE_&lt;sn&gt;"): connect
 * (0 offline, 1 online, 2 disabled) and, one entry per door in door-number order, "door" (sensor:
 * 0 none, 1 closed, 2 open), "relay" (lock: 0 locked, 1 unlocked) and "alarm" (AccEnumUtil.Alarm
 * bits); optionally "auxin" (0 normal, 1 triggered) and "auxout" (0 closed, 1 open), one entry per
 * aux number. A disabled device counts as state 2 whatever the cache says.
 * <p>
 * Each point gets an "image" that names its state: offline, disabled, alarm, opened, unlocked,
 * closed or default (aux inputs: triggered or default; aux outputs: opened or closed).
 * One builder serves one request: it reads the state of each device once.
 */
class AccRTStateBuilder {

    private final IAccDeviceOptionBiz accDeviceOptionBiz;

    private final Map<String, JSONObject> rawStates = new HashMap<String, JSONObject>();

    AccRTStateBuilder(IAccDeviceOptionBiz accDeviceOptionBiz) {
        this.accDeviceOptionBiz = accDeviceOptionBiz;
    }

    /** Connect state of the device: 0 offline, 1 online, 2 disabled. */
    int connect(AccDevice dev) {
        if (Boolean.FALSE.equals(dev.getEnabled())) {
            return 2;
        }
        return raw(dev).optInt("connect", 0);
    }

    JSONObject doorState(AccDoor door) throws JSONException {
        AccDevice dev = door.getDevice();
        AccDevRTMonitorDataBean.DoorStateBean bean = new AccDevRTMonitorDataBean(dev).new DoorStateBean();
        int connect = connect(dev);
        int index = door.getDoorNo() == null ? 0 : door.getDoorNo().intValue() - 1;
        DevRTStateBean state = new DevRTStateBean(raw(dev));
        int sensor = entry(state.getDoor(), index);
        int alarmField = entry(state.getAlarm(), index);
        boolean relayFlag = accDeviceOptionBiz.isSupportFun(dev.getSn(), "~RelayStateFunOn");
        int relay = state.getRelay() != null ? entry(state.getRelay(), index)
                : (relayFlag && (alarmField & AccEnumUtil.Alarm.RELAY_STATE_BIT) != 0 ? 1 : 0);
        int alarm = AccEnumUtil.Alarm.getAlarmType(relayFlag ? AccConstUtil.ENABLE : AccConstUtil.DISABLE, alarmField);
        boolean online = connect == 1 && !Boolean.FALSE.equals(door.getEnabled());

        bean.setId(door.getId());
        bean.setConnect(connect);
        bean.setSensor(String.valueOf(online ? sensor : 0));
        bean.setRelay(String.valueOf(online ? relay : 0));
        bean.setAlarm(String.valueOf(online ? alarm : 0));
        String image;
        if (connect == 0) {
            image = "offline";
        } else if (!online) {
            image = "disabled";
        } else if (alarm != 0) {
            image = "alarm";
        } else if (sensor == 2) {
            image = "opened";
        } else if (relay == 1) {
            image = "unlocked";
        } else if (sensor == 1) {
            image = "closed";
        } else {
            image = "default";
        }
        bean.setImage(image);
        bean.setOpDisplay(online ? "block" : "none");
        bean.setLockDisplay(online && accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 2) ? "block" : "none");
        bean.setAudio(String.valueOf(Boolean.TRUE.equals(door.getIsDisableAudio())));
        bean.setIconFolderName(dev);

        JSONObject json = new JSONObject();
        json.put("id", bean.getId());
        json.put("devSn", dev.getSn());
        json.put("connect", bean.getConnect());
        json.put("sensor", bean.getSensor());
        json.put("relay", bean.getRelay());
        json.put("alarm", bean.getAlarm());
        json.put("image", bean.getImage());
        json.put("opDisplay", bean.getOpDisplay());
        json.put("lockDisplay", bean.getLockDisplay());
        json.put("audio", bean.getAudio());
        json.put("iconFolderName", bean.getIconFolderName());
        return json;
    }

    JSONObject auxInState(AccAuxIn auxIn) throws JSONException {
        AccDevice dev = auxIn.getDevice();
        AccDevRTMonitorDataBean.AuxInStateBean bean = new AccDevRTMonitorDataBean(dev).new AuxInStateBean();
        int connect = connect(dev);
        int value = entry(raw(dev).optString("auxin", null), auxIn.getAuxNo() == null ? 0 : auxIn.getAuxNo() - 1);
        bean.setId(auxIn.getId());
        bean.setConnect(connect);
        bean.setImage(connect == 0 ? "offline" : (connect == 2 ? "disabled" : (value == 1 ? "triggered" : "default")));
        JSONObject json = new JSONObject();
        json.put("id", bean.getId());
        json.put("devSn", dev.getSn());
        json.put("connect", bean.getConnect());
        json.put("image", bean.getImage());
        return json;
    }

    JSONObject auxOutState(AccAuxOut auxOut) throws JSONException {
        AccDevice dev = auxOut.getDevice();
        AccDevRTMonitorDataBean.AuxOutStateBean bean = new AccDevRTMonitorDataBean(dev).new AuxOutStateBean();
        int connect = connect(dev);
        int value = entry(raw(dev).optString("auxout", null), auxOut.getAuxNo() == null ? 0 : auxOut.getAuxNo() - 1);
        bean.setId(auxOut.getId());
        bean.setConnect(connect);
        bean.setOpDisplay(connect == 1 ? "block" : "none");
        bean.setImage(connect == 0 ? "offline" : (connect == 2 ? "disabled" : (value == 1 ? "opened" : "closed")));
        JSONObject json = new JSONObject();
        json.put("id", bean.getId());
        json.put("devSn", dev.getSn());
        json.put("connect", bean.getConnect());
        json.put("opDisplay", bean.getOpDisplay());
        json.put("image", bean.getImage());
        return json;
    }

    private JSONObject raw(AccDevice dev) {
        JSONObject state = rawStates.get(dev.getSn());
        if (state == null) {
            state = AccRedisUtil.getJson(AccMonitorUtil.RT_STATE_PREFIX + dev.getSn());
            if (state == null) {
                state = new JSONObject();
            }
            rawStates.put(dev.getSn(), state);
        }
        return state;
    }

    /** Entry of a comma-separated list of numbers, 0 when absent or not a number. */
    private static int entry(String list, int index) {
        if (list == null || index < 0) {
            return 0;
        }
        String[] values = list.split(",");
        if (index >= values.length) {
            return 0;
        }
        try {
            return Integer.parseInt(values[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
