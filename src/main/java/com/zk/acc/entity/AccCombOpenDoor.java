/*
 * Groups the person-group rows that together make up multi-person opening for one door. It owns
 * its rows through accCombOpenCombSet, and each row points back here through its own
 * accCombOpenDoor field. Neither side updates the other.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Combined-open-door (multi-person opening) setting of one door, made of several person groups.
 */
public class AccCombOpenDoor implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private AccDoor accDoor;
    /**
     * Starts as an empty set rather than null, so rows can be added straight away; the getter
     * hands out this live set, not a copy.
     */
    private Set<AccCombOpenComb> accCombOpenCombSet = new HashSet<AccCombOpenComb>();

    public AccCombOpenDoor() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AccDoor getAccDoor() {
        return accDoor;
    }

    public void setAccDoor(AccDoor accDoor) {
        this.accDoor = accDoor;
    }

    public Set<AccCombOpenComb> getAccCombOpenCombSet() {
        return accCombOpenCombSet;
    }

    /**
     * Replaces the set reference itself, so a null argument makes the getter return null
     * afterwards.
     */
    public void setAccCombOpenCombSet(Set<AccCombOpenComb> accCombOpenCombSet) {
        this.accCombOpenCombSet = accCombOpenCombSet;
    }
}
