/*
 * Describes one video action of a global linkage, as a type code and a duration in seconds. A
 * three-argument constructor builds an action with id left null.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Video action of a global linkage: actionType 1 pop-up, 2 record, 3 capture, each for actionTime
 * seconds.
 */
public class AccGlobalLinkageVid implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccGlobalLinkage globalLinkage;
    /**
     * An Integer, unlike the Short actionTime of AccLinkageInOut, so values above 32767 seconds
     * fit here; no range check is made.
     */
    private Integer actionTime;
    private Short actionType;

    public AccGlobalLinkageVid() {
    }

    /**
     * Does not add the action to globalLinkage's video set; for example, a 10-second pop-up is
     * built with actionTime 10 and actionType 1.
     */
    public AccGlobalLinkageVid(AccGlobalLinkage globalLinkage, Integer actionTime, Short actionType) {
        this.globalLinkage = globalLinkage;
        this.actionTime = actionTime;
        this.actionType = actionType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccGlobalLinkage getGlobalLinkage() {
        return globalLinkage;
    }

    public void setGlobalLinkage(AccGlobalLinkage globalLinkage) {
        this.globalLinkage = globalLinkage;
    }

    public Integer getActionTime() {
        return actionTime;
    }

    public void setActionTime(Integer actionTime) {
        this.actionTime = actionTime;
    }

    public Short getActionType() {
        return actionType;
    }

    public void setActionType(Short actionType) {
        this.actionType = actionType;
    }
}
