/*
 * Plain serializable bean for one video action of a linkage, holding its type code and duration,
 * with only getters and setters.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Video action of a linkage: actionType 1 pop-up, 2 record, 3 capture, each for actionTime seconds.
 */
public class AccLinkageVid implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccLinkage linkage;
    /**
     * Type code as listed in the class comment; nothing in this class checks that it is 1, 2 or 3.
     */
    private Short actionType;
    /**
     * Duration in seconds, for example 10 means the pop-up, recording or capture lasts ten
     * seconds.
     */
    private Integer actionTime;

    public AccLinkageVid() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccLinkage getLinkage() {
        return linkage;
    }

    public void setLinkage(AccLinkage linkage) {
        this.linkage = linkage;
    }

    public Short getActionType() {
        return actionType;
    }

    public void setActionType(Short actionType) {
        this.actionType = actionType;
    }

    public Integer getActionTime() {
        return actionTime;
    }

    public void setActionTime(Integer actionTime) {
        this.actionTime = actionTime;
    }
}
