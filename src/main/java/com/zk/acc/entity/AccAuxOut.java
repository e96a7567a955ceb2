package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Auxiliary output of an access-control device, numbered by auxNo on that device. timeSeg is the
 * optional time segment during which the output is kept open.
 */
public class AccAuxOut implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Short auxNo;
    private String name;
    private AccDevice device;
    private AccTimeSeg timeSeg;

    public AccAuxOut() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getAuxNo() {
        return auxNo;
    }

    public void setAuxNo(Short auxNo) {
        this.auxNo = auxNo;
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

    public AccTimeSeg getTimeSeg() {
        return timeSeg;
    }

    public void setTimeSeg(AccTimeSeg timeSeg) {
        this.timeSeg = timeSeg;
    }
}
