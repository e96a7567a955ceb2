/*
 * Serializable bean that gives a verify mode code to each interval of an AccTimeSeg, per weekday
 * and per holiday type, and lists the doors and persons the rule covers. A day string only has
 * meaning next to the same day of timeSeg, because the n-th code pairs with the n-th interval
 * there. The class does no parsing and no checks, so keeping the code count equal to the interval
 * count is up to the callers.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Verification mode rule applied during timeSeg to its doors and persons. Each day field, and each
 * of the three holiday types, holds the verify modes of that day's intervals of timeSeg in their
 * order, separated by ";", for example "4;1;0".
 */
public class AccVerifyModeRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /**
     * Segment whose intervals the day codes follow. Reordering or replacing its intervals changes
     * what each stored code applies to.
     */
    private AccTimeSeg timeSeg;
    /**
     * Sunday codes in interval order. For example, "4;1;0" with a timeSeg Sunday of
     * "08:00-12:00;13:30-18:00;00:00-00:00" gives code 4 in the morning, 1 in the afternoon and 0
     * for the unused third interval.
     */
    private String sunday;
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    /**
     * Codes for holiday type 1, matched to timeSeg's holidayType1 intervals; holiday types 2 and 3
     * follow the same rule.
     */
    private String holidayType1;
    private String holidayType2;
    private String holidayType3;
    /**
     * Doors the rule applies to. This set and personSet both start empty rather than null.
     */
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

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getHolidayType1() {
        return holidayType1;
    }

    public void setHolidayType1(String holidayType1) {
        this.holidayType1 = holidayType1;
    }

    public String getHolidayType2() {
        return holidayType2;
    }

    public void setHolidayType2(String holidayType2) {
        this.holidayType2 = holidayType2;
    }

    public String getHolidayType3() {
        return holidayType3;
    }

    public void setHolidayType3(String holidayType3) {
        this.holidayType3 = holidayType3;
    }

    public Set<AccDoor> getDoorSet() {
        return doorSet;
    }

    /**
     * Stores the caller's set itself, not a copy, and setPersonSet does the same.
     */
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
