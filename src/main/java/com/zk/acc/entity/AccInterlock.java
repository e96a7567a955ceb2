package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Interlock rule of one access-control device; interlockRule is the rule code sent to the device.
 */
public class AccInterlock implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccDevice device;
    /** Interlock mode sent to the device. */
    private Short interlockRule;

    public AccInterlock() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccDevice getDevice() {
        return device;
    }

    public void setDevice(AccDevice device) {
        this.device = device;
    }

    public Short getInterlockRule() {
        return interlockRule;
    }

    public void setInterlockRule(Short interlockRule) {
        this.interlockRule = interlockRule;
    }
}
