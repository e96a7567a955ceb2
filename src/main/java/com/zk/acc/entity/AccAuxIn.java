/*
 * Plain serializable holder for one auxiliary input. The accessors only read and write the four
 * fields, with no checks, so nulls, including a null device, pass through unchanged.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Auxiliary input of an access-control device, numbered by auxNo on that device.
 */
public class AccAuxIn implements Serializable {
    /**
     * Fixed serialization version of this class.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Short auxNo;
    private String name;
    private AccDevice device;

    public AccAuxIn() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getAuxNo() {
        return auxNo;
    }

    public void setAuxNo(Short auxNo) {
        this.auxNo = auxNo;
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
}
