package com.zk.acc.bean;

import java.io.Serializable;

/**
 * One userauthorize row for a device: person pin, time segment id and the door number (bit mask of
 * the device's doors) the person may open.
 */
public class AccLevelOptBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pin;
    private Integer timeSegId;
    private Integer authorizeDoorNo;

    public AccLevelOptBean() {
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Integer getTimeSegId() {
        return timeSegId;
    }

    public void setTimeSegId(Integer timeSegId) {
        this.timeSegId = timeSegId;
    }

    public Integer getAuthorizeDoorNo() {
        return authorizeDoorNo;
    }

    public void setAuthorizeDoorNo(Integer authorizeDoorNo) {
        this.authorizeDoorNo = authorizeDoorNo;
    }
}
