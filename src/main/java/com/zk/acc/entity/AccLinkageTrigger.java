/*
 * Plain serializable bean that ties one trigger condition number to the linkage it starts, with
 * only getters and setters.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Trigger of a linkage: the event number (triggerCond) that starts it.
 */
public class AccLinkageTrigger implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccLinkage linkage;
    /**
     * Boxed Short, so null means no condition is set and unboxing it then throws.
     */
    private Short triggerCond;

    public AccLinkageTrigger() {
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

    public Short getTriggerCond() {
        return triggerCond;
    }

    public void setTriggerCond(Short triggerCond) {
        this.triggerCond = triggerCond;
    }
}
