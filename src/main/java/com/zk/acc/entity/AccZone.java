package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Zone that readers lead into and out of. The zone with code "1" is the outside.
 */
public class AccZone implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String code;

    public AccZone() {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
