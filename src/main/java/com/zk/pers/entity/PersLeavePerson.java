/*
 * Keeps the pin and names a person had, with the time it left, as a serializable bean. These are
 * copied values rather than a link to a PersPerson.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A person who has left: the number (pin) and names it had.
 */
public class PersLeavePerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /**
     * Plain string with no check here, so the pin of a leaver may equal the pin of a current
     * person.
     */
    private String pin;

    private String name;

    private String lastName;

    /**
     * Timestamp of the leaving; it stays null until setLeaveTime is called, because the
     * constructor fills nothing.
     */
    private Timestamp leaveTime;

    public PersLeavePerson() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Timestamp getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(Timestamp leaveTime) {
        this.leaveTime = leaveTime;
    }
}
