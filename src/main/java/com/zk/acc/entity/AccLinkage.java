/*
 * Gathers a device's linkage rule into four sets: triggers, input/output pairs, media actions and
 * video actions. Each element refers back through its own linkage field. All four sets start empty
 * and are exposed live, so callers build a linkage by adding to them. Setting the owner on an
 * element does not add it to the set here.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Linkage rule of one device: trigger events on input points start actions on output points, mails
 * and video.
 */
public class AccLinkage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * Device the rule belongs to; the input and output ids in linkageInOutSet refer to points that
     * are not checked against this device here.
     */
    private AccDevice device;
    /**
     * The four HashSets start empty, not null, so callers never need a null check before
     * iterating; each setter swaps the whole set reference.
     */
    private Set<AccLinkageTrigger> linkageTriggerSet = new HashSet<AccLinkageTrigger>();
    /**
     * Holds AccLinkageInOut rows, whose inputType and outputType strings name the kind of point
     * they refer to.
     */
    private Set<AccLinkageInOut> linkageInOutSet = new HashSet<AccLinkageInOut>();
    private Set<AccLinkageMedia> linkageMediaSet = new HashSet<AccLinkageMedia>();
    private Set<AccLinkageVid> linkageVidSet = new HashSet<AccLinkageVid>();

    public AccLinkage() {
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

    public AccDevice getDevice() {
        return device;
    }

    public void setDevice(AccDevice device) {
        this.device = device;
    }

    public Set<AccLinkageTrigger> getLinkageTriggerSet() {
        return linkageTriggerSet;
    }

    public void setLinkageTriggerSet(Set<AccLinkageTrigger> linkageTriggerSet) {
        this.linkageTriggerSet = linkageTriggerSet;
    }

    public Set<AccLinkageInOut> getLinkageInOutSet() {
        return linkageInOutSet;
    }

    public void setLinkageInOutSet(Set<AccLinkageInOut> linkageInOutSet) {
        this.linkageInOutSet = linkageInOutSet;
    }

    public Set<AccLinkageMedia> getLinkageMediaSet() {
        return linkageMediaSet;
    }

    public void setLinkageMediaSet(Set<AccLinkageMedia> linkageMediaSet) {
        this.linkageMediaSet = linkageMediaSet;
    }

    public Set<AccLinkageVid> getLinkageVidSet() {
        return linkageVidSet;
    }

    public void setLinkageVidSet(Set<AccLinkageVid> linkageVidSet) {
        this.linkageVidSet = linkageVidSet;
    }
}
