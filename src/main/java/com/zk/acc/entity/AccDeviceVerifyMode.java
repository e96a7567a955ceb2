/*
 * Lists one verification mode of a device under the number the device uses for it. A
 * three-argument constructor builds an unsaved entry with id left null.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Verification mode a device supports, by its number on the device.
 */
public class AccDeviceVerifyMode implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Number of the mode on the device; the same number can carry a different name on another
     * device, since each entry is tied to one device.
     */
    private Short verifyNo;
    private String name;
    private AccDevice device;

    public AccDeviceVerifyMode() {
    }

    /**
     * Leaves id null, as for an entry not yet stored.
     */
    public AccDeviceVerifyMode(Short verifyNo, String name, AccDevice device) {
        this.verifyNo = verifyNo;
        this.name = name;
        this.device = device;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getVerifyNo() {
        return verifyNo;
    }

    public void setVerifyNo(Short verifyNo) {
        this.verifyNo = verifyNo;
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
}
