/*
 * Describes one event type a given device supports: its number on that device, a name, a level,
 * and optionally a sound file. The convenience constructor fills in everything except id and
 * sound.
 */
package com.zk.acc.entity;

import com.zk.base.entity.BaseMediaFile;

import java.io.Serializable;

/**
 * Event type a device supports, with its level (0 normal, 1 warning, 2 alarm) and the optional
 * sound file played when it occurs.
 */
public class AccDeviceEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Short eventNo;
    private String name;
    private AccDevice device;
    /**
     * Stored as passed; values outside 0 to 2 are not rejected here.
     */
    private Short eventLevel;
    /**
     * Null means no sound is set for this event; only the setter fills it.
     */
    private BaseMediaFile baseMediaFile;

    public AccDeviceEvent() {
    }

    /**
     * Sets number, name, device and level; id and baseMediaFile stay null, so the event has no
     * sound until setBaseMediaFile is called.
     */
    public AccDeviceEvent(Short eventNo, String name, AccDevice device, Short eventLevel) {
        this.eventNo = eventNo;
        this.name = name;
        this.device = device;
        this.eventLevel = eventLevel;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getEventNo() {
        return eventNo;
    }

    public void setEventNo(Short eventNo) {
        this.eventNo = eventNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AccDevice getDevice() {
        return device;
    }

    public void setDevice(AccDevice device) {
        this.device = device;
    }

    public Short getEventLevel() {
        return eventLevel;
    }

    public void setEventLevel(Short eventLevel) {
        this.eventLevel = eventLevel;
    }

    public BaseMediaFile getBaseMediaFile() {
        return baseMediaFile;
    }

    public void setBaseMediaFile(BaseMediaFile baseMediaFile) {
        this.baseMediaFile = baseMediaFile;
    }
}
