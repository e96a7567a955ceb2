/*
 * Ties a door and a time segment to the set of persons who may trigger first-person opening. The
 * class only holds these links and does not check that the persons have access to the door.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * First-person-open setting of a door: during timeSeg the door stays open after one of the persons
 * in accPersonSet has passed.
 */
public class AccFirstOpen implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccDoor door;
    /**
     * Null is accepted; the setter performs no check.
     */
    private AccTimeSeg timeSeg;
    /**
     * Starts as an empty set, not null; the getter returns this live set, so callers add or remove
     * persons directly on it.
     */
    private Set<AccPerson> accPersonSet = new HashSet<AccPerson>();

    public AccFirstOpen() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccDoor getDoor() {
        return door;
    }

    public void setDoor(AccDoor door) {
        this.door = door;
    }

    public AccTimeSeg getTimeSeg() {
        return timeSeg;
    }

    public void setTimeSeg(AccTimeSeg timeSeg) {
        this.timeSeg = timeSeg;
    }

    public Set<AccPerson> getAccPersonSet() {
        return accPersonSet;
    }

    public void setAccPersonSet(Set<AccPerson> accPersonSet) {
        this.accPersonSet = accPersonSet;
    }
}
