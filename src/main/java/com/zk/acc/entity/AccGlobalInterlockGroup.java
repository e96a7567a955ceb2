/*
 * Holds one door group inside a global interlock, with a flag for interlocking within the group
 * and the set of its doors. All members are plain accessors.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Door group of a global interlock. isGroupInterlock marks groups whose doors interlock among
 * themselves.
 */
public class AccGlobalInterlockGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Back-reference to the owning rule; assigning it does not add this group to that rule's set.
     */
    private AccGlobalInterlock globalInterlock;
    /**
     * Boolean wrapper, so null is possible and is distinct from false; unboxing null throws.
     */
    private Boolean isGroupInterlock;
    /**
     * Despite the field name, the elements are AccDoor entities; the set starts empty and the
     * getter returns it live.
     */
    private Set<AccDoor> accGlobalInterlockDoorSet = new HashSet<AccDoor>();

    public AccGlobalInterlockGroup() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccGlobalInterlock getGlobalInterlock() {
        return globalInterlock;
    }

    public void setGlobalInterlock(AccGlobalInterlock globalInterlock) {
        this.globalInterlock = globalInterlock;
    }

    public Boolean getIsGroupInterlock() {
        return isGroupInterlock;
    }

    public void setIsGroupInterlock(Boolean isGroupInterlock) {
        this.isGroupInterlock = isGroupInterlock;
    }

    public Set<AccDoor> getAccGlobalInterlockDoorSet() {
        return accGlobalInterlockDoorSet;
    }

    public void setAccGlobalInterlockDoorSet(Set<AccDoor> accGlobalInterlockDoorSet) {
        this.accGlobalInterlockDoorSet = accGlobalInterlockDoorSet;
    }
}
