/*
 * Holds one row of a combined-open-door setting: a link to its owning setting, a link to one
 * person group, and the number of people from that group who must verify. It is a plain
 * Serializable bean with no logic. The setters store whatever they are given, so openerNumber may
 * be null or any short value. Nothing here compares it with the group's actual size.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * One member of a combined-open-door setting: openerNumber people of the given combined-open
 * person group must verify.
 */
public class AccCombOpenComb implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Back-reference to the owning setting, whose accCombOpenCombSet holds this object; setting
     * this field does not add the object to that set, so callers keep both sides in step.
     */
    private AccCombOpenDoor accCombOpenDoor;
    private AccCombOpenPerson accCombOpenPerson;
    private Short openerNumber;

    /**
     * Leaves every field null, including openerNumber; this class does not override equals or
     * hashCode, so the owner's HashSet tells members apart by object identity.
     */
    public AccCombOpenComb() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccCombOpenDoor getAccCombOpenDoor() {
        return accCombOpenDoor;
    }

    public void setAccCombOpenDoor(AccCombOpenDoor accCombOpenDoor) {
        this.accCombOpenDoor = accCombOpenDoor;
    }

    public AccCombOpenPerson getAccCombOpenPerson() {
        return accCombOpenPerson;
    }

    public void setAccCombOpenPerson(AccCombOpenPerson accCombOpenPerson) {
        this.accCombOpenPerson = accCombOpenPerson;
    }

    public Short getOpenerNumber() {
        return openerNumber;
    }

    public void setOpenerNumber(Short openerNumber) {
        this.openerNumber = openerNumber;
    }
}
