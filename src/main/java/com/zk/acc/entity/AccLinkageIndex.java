/*
 * Records the number under which a given linkage is stored on a given device, so that an index the
 * device reports can be traced back to its linkage. Only plain accessors are present.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Index under which a linkage is stored on a device; devices report linkage events by this index.
 */
public class AccLinkageIndex implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccDevice device;
    private AccLinkage linkage;
    /**
     * Integer index as the device uses it; nothing in this class enforces that it is unique per
     * device.
     */
    private Integer linkageIndex;

    public AccLinkageIndex() {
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

    public AccLinkage getLinkage() {
        return linkage;
    }

    public void setLinkage(AccLinkage linkage) {
        this.linkage = linkage;
    }

    public Integer getLinkageIndex() {
        return linkageIndex;
    }

    public void setLinkageIndex(Integer linkageIndex) {
        this.linkageIndex = linkageIndex;
    }
}
