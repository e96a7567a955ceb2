/*
 * Holds one department as a serializable bean; parent points at another PersDepartment object, so
 * departments link upward into a tree that callers walk through getParent.
 */
package com.zk.pers.entity;

import java.io.Serializable;

/**
 * A department of the personnel module, in a tree of departments.
 */
public class PersDepartment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String code;

    private String name;

    /**
     * Holds the enclosing department object itself, not its id; when it is null, getParent reports
     * no department above this one.
     */
    private PersDepartment parent;

    public PersDepartment() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PersDepartment getParent() {
        return parent;
    }

    public void setParent(PersDepartment parent) {
        this.parent = parent;
    }
}
