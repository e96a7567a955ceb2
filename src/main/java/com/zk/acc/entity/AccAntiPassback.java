package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Anti-passback rule of one access-control device; apbRule is the rule code sent to the device.
 */
public class AccAntiPassback implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccDevice accDevice;
    /** Anti-passback mode sent to the device. */
    private Short apbRule;

    public AccAntiPassback() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccDevice getAccDevice() {
        return accDevice;
    }

    public void setAccDevice(AccDevice accDevice) {
        this.accDevice = accDevice;
    }

    public Short getApbRule() {
        return apbRule;
    }

    public void setApbRule(Short apbRule) {
        this.apbRule = apbRule;
    }
}
