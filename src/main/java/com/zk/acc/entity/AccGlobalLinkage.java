/*
 * Names a cross-device linkage rule and owns two kinds of actions, media and video, each kept in
 * its own HashSet. Each action points back here through its globalLinkage field. Neither side
 * updates the other when one is set.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Global (cross-device) linkage rule with its media (mail, audio) and video actions.
 */
public class AccGlobalLinkage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * Starts empty, not null; AccGlobalLinkageMedia does not override equals, so two actions with
     * equal content still count as separate members.
     */
    private Set<AccGlobalLinkageMedia> accGlobalLinkageMediaSet = new HashSet<AccGlobalLinkageMedia>();
    /**
     * Video actions work the same way: the set starts empty, is returned live, and its members are
     * told apart by identity.
     */
    private Set<AccGlobalLinkageVid> accGlobalLinkageVidSet = new HashSet<AccGlobalLinkageVid>();

    public AccGlobalLinkage() {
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

    public Set<AccGlobalLinkageMedia> getAccGlobalLinkageMediaSet() {
        return accGlobalLinkageMediaSet;
    }

    public void setAccGlobalLinkageMediaSet(Set<AccGlobalLinkageMedia> accGlobalLinkageMediaSet) {
        this.accGlobalLinkageMediaSet = accGlobalLinkageMediaSet;
    }

    public Set<AccGlobalLinkageVid> getAccGlobalLinkageVidSet() {
        return accGlobalLinkageVidSet;
    }

    public void setAccGlobalLinkageVidSet(Set<AccGlobalLinkageVid> accGlobalLinkageVidSet) {
        this.accGlobalLinkageVidSet = accGlobalLinkageVidSet;
    }
}
