/*
 * Serializable flat record of one person inside a zone. It holds zone, person, department and
 * last-access values as plain ids and strings rather than entity links. It is the list item that
 * AccLedInnerInvokeAbstract.sendDataToLed receives. There is no logic beyond getters and setters.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Person currently inside a zone, with where and when the person was last seen.
 */
public class AccZonePerson implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Zone id and name are plain values, not an AccZone link, so they keep what was set and do not
     * follow later changes to the zone.
     */
    private Integer zoneId;
    private String zoneName;
    private String pin;
    private String personName;
    private String lastName;
    private String cardNo;
    /**
     * Department id and name are likewise plain copies kept side by side.
     */
    private Integer deptId;
    private String deptName;
    /**
     * Reader given as text, not as an AccReader link.
     */
    private String lastAccessReader;
    /**
     * Time of the last passage; together with lastAccessReader it tells where and when the person
     * was last seen.
     */
    private Date lastAccessTime;

    public AccZonePerson() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getZoneId() {
        return zoneId;
    }

    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getLastAccessReader() {
        return lastAccessReader;
    }

    public void setLastAccessReader(String lastAccessReader) {
        this.lastAccessReader = lastAccessReader;
    }

    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(Date lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }
}
