/*
 * Plain serializable bean naming an occupancy rule and the zone whose head count it bounds, with
 * only getters and setters.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Occupancy rule of a zone: at most max and at least min persons inside.
 */
public class AccOccupancy implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private AccZone accZone;
    /**
     * Upper bound on persons inside accZone. Both bounds are independent boxed Integers, so
     * callers must keep min at most max and handle null themselves.
     */
    private Integer max;
    /**
     * Lower bound on persons inside accZone.
     */
    private Integer min;

    public AccOccupancy() {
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

    public AccZone getAccZone() {
        return accZone;
    }

    public void setAccZone(AccZone accZone) {
        this.accZone = accZone;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }
}
