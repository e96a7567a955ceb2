package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Verification mode rule applied during timeSeg to its doors and persons.
 */
public class AccVerifyModeRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private AccTimeSeg timeSeg;
    private Set<AccDoor> doorSet = new HashSet<AccDoor>();
    private Set<AccPerson> personSet = new HashSet<AccPerson>();

    public AccVerifyModeRule() {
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

    public AccTimeSeg getTimeSeg() {
        return timeSeg;
    }

    public void setTimeSeg(AccTimeSeg timeSeg) {
        this.timeSeg = timeSeg;
    }

    public Set<AccDoor> getDoorSet() {
        return doorSet;
    }

    public void setDoorSet(Set<AccDoor> doorSet) {
        this.doorSet = doorSet;
    }

    public Set<AccPerson> getPersonSet() {
        return personSet;
    }

    public void setPersonSet(Set<AccPerson> personSet) {
        this.personSet = personSet;
    }
}
