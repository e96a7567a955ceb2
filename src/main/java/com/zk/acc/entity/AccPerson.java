/*
 * Serializable bean holding a person's access-control settings next to the PersPerson they belong
 * to: a validity window, a disabled flag, two authority codes, passage and global anti-passback
 * flags, a combined-open link and the person's access levels. It has no logic of its own. The
 * level set starts as an empty HashSet, so a fresh object can take levels without a null check.
 */
package com.zk.acc.entity;

import com.zk.pers.entity.PersPerson;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Access-control settings of a person. It shares its id with the person (PersPerson) it extends.
 */
public class AccPerson implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the same value as the id of person, as the class comment states.
     */
    private Integer id;
    private PersPerson person;
    /**
     * Tells whether startTime and endTime apply. The dates are separate fields, so they can hold
     * values while this flag is false.
     */
    private Boolean isSetValidTime;
    private Date startTime;
    private Date endTime;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and unboxing a null throws.
     */
    private Boolean disabled;
    private Short superAuth;
    private Short privilege;
    private Boolean delayPassage;
    /** Whether the person obeys global anti-passback. */
    private Boolean isObeyGapb;
    /**
     * Combined-open record linked to this person.
     */
    private AccCombOpenPerson accCombOpenPerson;
    /**
     * Access levels of the person. The set starts empty rather than null, but setAccLevelSet can
     * replace it with any set, including null.
     */
    private Set<AccLevel> accLevelSet = new HashSet<AccLevel>();

    public AccPerson() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public PersPerson getPerson() {
        return person;
    }

    public void setPerson(PersPerson person) {
        this.person = person;
    }

    public Boolean getIsSetValidTime() {
        return isSetValidTime;
    }

    public void setIsSetValidTime(Boolean isSetValidTime) {
        this.isSetValidTime = isSetValidTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Short getSuperAuth() {
        return superAuth;
    }

    public void setSuperAuth(Short superAuth) {
        this.superAuth = superAuth;
    }

    public Short getPrivilege() {
        return privilege;
    }

    public void setPrivilege(Short privilege) {
        this.privilege = privilege;
    }

    public Boolean getDelayPassage() {
        return delayPassage;
    }

    public void setDelayPassage(Boolean delayPassage) {
        this.delayPassage = delayPassage;
    }

    public Boolean getIsObeyGapb() {
        return isObeyGapb;
    }

    public void setIsObeyGapb(Boolean isObeyGapb) {
        this.isObeyGapb = isObeyGapb;
    }

    public AccCombOpenPerson getAccCombOpenPerson() {
        return accCombOpenPerson;
    }

    public void setAccCombOpenPerson(AccCombOpenPerson accCombOpenPerson) {
        this.accCombOpenPerson = accCombOpenPerson;
    }

    public Set<AccLevel> getAccLevelSet() {
        return accLevelSet;
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up here.
     */
    public void setAccLevelSet(Set<AccLevel> accLevelSet) {
        this.accLevelSet = accLevelSet;
    }
}
