/*
 * Names a group of access persons and holds them in a HashSet, for use by combined-open-door rows.
 * The class itself only stores the set and does not check that a person appears in no other group.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Person group used by combined-open-door settings; each access person belongs to at most one group.
 */
public class AccCombOpenPerson implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * Starts empty, not null; the getter returns this live set, so adding to the result changes
     * the group directly.
     */
    private Set<AccPerson> accPersonSet = new HashSet<AccPerson>();

    public AccCombOpenPerson() {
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

    public Set<AccPerson> getAccPersonSet() {
        return accPersonSet;
    }

    public void setAccPersonSet(Set<AccPerson> accPersonSet) {
        this.accPersonSet = accPersonSet;
    }
}
