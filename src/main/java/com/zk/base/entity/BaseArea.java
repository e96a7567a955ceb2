package com.zk.base.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import com.zk.auth.entity.AuthUser;

/**
 * An area of the system (a site or part of one), in a tree of areas; devices and access
 * levels belong to an area, and users see the data of their areas.
 */
public class BaseArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String code;

    private String name;

    private BaseArea parent;

    private String remark;

    private Set<AuthUser> authUserSet = new HashSet<AuthUser>();

    public BaseArea() {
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

    public BaseArea getParent() {
        return parent;
    }

    public void setParent(BaseArea parent) {
        this.parent = parent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Set<AuthUser> getAuthUserSet() {
        return authUserSet;
    }

    public void setAuthUserSet(Set<AuthUser> authUserSet) {
        this.authUserSet = authUserSet;
    }
}
