/*
 * Ties a time segment and an area to a set of doors and a set of persons. initCode distinguishes
 * levels created by the system. Equality is based on the stored id, so copies of the same row
 * loaded separately compare equal and hash alike. Unsaved levels fall back to object identity.
 */
package com.zk.acc.entity;

import com.zk.base.entity.BaseArea;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Access level: the doors its persons may open during timeSeg. initCode marks levels created by the
 * system (INIT_CODE_LEVEL_MASTER is the default level).
 */
public class AccLevel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * Null for levels users create; INIT_CODE_LEVEL_MASTER is named in the class comment but is
     * not declared in this class.
     */
    private String initCode;
    private AccTimeSeg timeSeg;
    private BaseArea baseArea;
    /**
     * Both sets start empty and are returned live, so callers change a level's doors and persons
     * through the getters.
     */
    private Set<AccDoor> accDoorSet = new HashSet<AccDoor>();
    private Set<AccPerson> accPersonSet = new HashSet<AccPerson>();

    public AccLevel() {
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

    public String getInitCode() {
        return initCode;
    }

    public void setInitCode(String initCode) {
        this.initCode = initCode;
    }

    public AccTimeSeg getTimeSeg() {
        return timeSeg;
    }

    public void setTimeSeg(AccTimeSeg timeSeg) {
        this.timeSeg = timeSeg;
    }

    public BaseArea getBaseArea() {
        return baseArea;
    }

    public void setBaseArea(BaseArea baseArea) {
        this.baseArea = baseArea;
    }

    public Set<AccDoor> getAccDoorSet() {
        return accDoorSet;
    }

    public void setAccDoorSet(Set<AccDoor> accDoorSet) {
        this.accDoorSet = accDoorSet;
    }

    public Set<AccPerson> getAccPersonSet() {
        return accPersonSet;
    }

    public void setAccPersonSet(Set<AccPerson> accPersonSet) {
        this.accPersonSet = accPersonSet;
    }

    /** The same stored level (same id), whichever session loaded it: callers compare lists of levels read apart. */
    @Override
    public boolean equals(Object obj) {
        // The same object always counts as equal, even before it has an id.
        if (this == obj) {
            return true;
        }
        // With a null id, only the identity check above can match; for example, two new, unsaved
        // levels are never equal.
        if (!(obj instanceof AccLevel) || id == null) {
            return false;
        }
        // Compares ids only; for example, two objects loaded separately that both have id 5 are
        // equal, whatever their names or door sets.
        return id.equals(((AccLevel) obj).getId());
    }

    @Override
    public int hashCode() {
        // Matches equals: stored levels hash by id, and unsaved ones hash by identity, like an
        // object with no override.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
