/*
 * Serializable bean for a rule that limits how long or how often the persons in accPersonSet may
 * pass in accZone. Only the field that validType selects carries the limit; the other two can stay
 * null. There is no logic beyond getters and setters.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Person availability rule of a zone: validType 1 until validDate, 2 for validDays days, 3 for
 * validTimes passes.
 */
public class AccPersonLimit implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String remark;
    private AccZone accZone;
    /**
     * Selects which field holds the limit. For example, validType 2 with validDays 30 gives thirty
     * days, and validDate and validTimes are then not used.
     */
    private Short validType;
    private Date validDate;
    private Integer validDays;
    private Integer validTimes;
    /**
     * Persons under this limit. The set starts as an empty HashSet, so a new rule can take persons
     * without a null check.
     */
    private Set<AccPerson> accPersonSet = new HashSet<AccPerson>();

    public AccPersonLimit() {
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public AccZone getAccZone() {
        return accZone;
    }

    public void setAccZone(AccZone accZone) {
        this.accZone = accZone;
    }

    public Short getValidType() {
        return validType;
    }

    public void setValidType(Short validType) {
        this.validType = validType;
    }

    public Date getValidDate() {
        return validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public Integer getValidDays() {
        return validDays;
    }

    public void setValidDays(Integer validDays) {
        this.validDays = validDays;
    }

    public Integer getValidTimes() {
        return validTimes;
    }

    public void setValidTimes(Integer validTimes) {
        this.validTimes = validTimes;
    }

    public Set<AccPerson> getAccPersonSet() {
        return accPersonSet;
    }

    /**
     * Keeps the caller's set itself, not a copy.
     */
    public void setAccPersonSet(Set<AccPerson> accPersonSet) {
        this.accPersonSet = accPersonSet;
    }
}
