/*
 * Holds one linkage row as plain fields that are stored and returned exactly as set, with no
 * checks. All fields start null.
 */
package com.zk.acc.bean;

import java.io.Serializable;

/**
 * One inoutfun row for a device: linkage index, trigger event, input address, output type, output
 * address, output time and the reserved field.
 */
public class AccSendLinkageOptBean implements Serializable {
    /**
     * The explicit version id keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * index is the only Integer field; the event, type, address and time fields are Short, so each
     * is limited to -32768 to 32767.
     */
    private Integer index;
    private Short eventNo;
    private Short inAddr;
    private Short outType;
    private Short outAddr;
    private Short outTime;
    /**
     * reserved is the only text field; it is passed through as set, and nothing in this class
     * reads or fills it.
     */
    private String reserved;

    public AccSendLinkageOptBean() {
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Short getEventNo() {
        return eventNo;
    }

    public void setEventNo(Short eventNo) {
        this.eventNo = eventNo;
    }

    public Short getInAddr() {
        return inAddr;
    }

    public void setInAddr(Short inAddr) {
        this.inAddr = inAddr;
    }

    public Short getOutType() {
        return outType;
    }

    public void setOutType(Short outType) {
        this.outType = outType;
    }

    public Short getOutAddr() {
        return outAddr;
    }

    public void setOutAddr(Short outAddr) {
        this.outAddr = outAddr;
    }

    public Short getOutTime() {
        return outTime;
    }

    public void setOutTime(Short outTime) {
        this.outTime = outTime;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }
}
