package com.zk.bll.bean;

import org.codehaus.jettison.json.JSONObject;

/**
 * Live state of a device as kept in the monitor cache: connection state (0 offline, 1 online,
 * 2 disabled) and the per-door states, each a comma-separated list with one entry per door.
 */
public class DevRTStateBean {

    private String sn;

    private int connect;

    private String door;

    private String relay;

    private String alarm;

    public DevRTStateBean() {
    }

    /**
     * Reads the keys sn, connect, door, relay and alarm of a cached state; a missing connect is
     * 0 (offline), missing lists are null.
     */
    public DevRTStateBean(JSONObject json) {
        this.sn = json.optString("sn", null);
        this.connect = json.optInt("connect", 0);
        this.door = json.has("door") ? json.optString("door") : null;
        this.relay = json.has("relay") ? json.optString("relay") : null;
        this.alarm = json.has("alarm") ? json.optString("alarm") : null;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getConnect() {
        return connect;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    /** Door sensor states, one per door. */
    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    /** Lock relay states, one per door. */
    public String getRelay() {
        return relay;
    }

    public void setRelay(String relay) {
        this.relay = relay;
    }

    /** Alarm states, one per door. */
    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }
}
