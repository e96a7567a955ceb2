/*
 * Gives a cross-device interlock rule a name and holds its door groups. Each group points back
 * through its globalInterlock field, and the two sides are set separately.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Global interlock rule across devices, made of door groups.
 */
public class AccGlobalInterlock implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * Starts empty, not null; the getter returns the live set. AccGlobalInterlockGroup does not
     * override equals, so the set tells groups apart by object identity.
     */
    private Set<AccGlobalInterlockGroup> accGlobalInterlockGroupSet = new HashSet<AccGlobalInterlockGroup>();

    public AccGlobalInterlock() {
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

    public Set<AccGlobalInterlockGroup> getAccGlobalInterlockGroupSet() {
        return accGlobalInterlockGroupSet;
    }

    public void setAccGlobalInterlockGroupSet(Set<AccGlobalInterlockGroup> accGlobalInterlockGroupSet) {
        this.accGlobalInterlockGroupSet = accGlobalInterlockGroupSet;
    }
}
