/*
 * Stores one named device parameter as text, tied to its device and tagged with a short type code.
 * Values of any kind, numeric ones included, are kept as strings, so callers convert them on read.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Parameter (option) of a device as name/value pair; type 1 marks communication keys, 2 function keys.
 */
public class AccDeviceOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccDevice device;
    private String name;
    /**
     * Numbers are kept as text, so a value such as 10 is stored as "10" and has to be parsed by
     * whoever reads it.
     */
    private String value;
    /**
     * Codes other than 1 and 2, or null, are stored unchanged; no check is made here.
     */
    private Short type;

    public AccDeviceOption() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccDevice getDevice() {
        return device;
    }

    public void setDevice(AccDevice device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }
}
