package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Daylight-saving-time rule that devices can be given; startTime and endTime are the begin and end
 * of the DST period as sent to the device.
 */
public class AccDSTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String startTime;
    private String endTime;

    public AccDSTime() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
