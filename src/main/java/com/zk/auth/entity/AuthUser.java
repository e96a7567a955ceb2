package com.zk.auth.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import com.zk.base.entity.BaseArea;
import com.zk.pers.entity.PersDepartment;

/**
 * A user of the system: sign-in name and password digest, whether it is the superuser, and the
 * areas and departments whose data it may see.
 */
public class AuthUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String username;

    /** Hex SHA-256 digest of the password. */
    private String password;

    private String name;

    private Boolean isSuperuser;

    /** false when the user is disabled and may not sign in. */
    private Boolean status;

    private Set<BaseArea> areaSet = new HashSet<BaseArea>();

    private Set<PersDepartment> deptSet = new HashSet<PersDepartment>();

    public AuthUser() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsSuperuser() {
        return isSuperuser;
    }

    public void setIsSuperuser(Boolean isSuperuser) {
        this.isSuperuser = isSuperuser;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Set<BaseArea> getAreaSet() {
        return areaSet;
    }

    public void setAreaSet(Set<BaseArea> areaSet) {
        this.areaSet = areaSet;
    }

    public Set<PersDepartment> getDeptSet() {
        return deptSet;
    }

    public void setDeptSet(Set<PersDepartment> deptSet) {
        this.deptSet = deptSet;
    }

    /**
     * Ids of the departments this user may see, joined with commas; "" when none is assigned.
     */
    public String deptIds() {
        StringBuilder sb = new StringBuilder();
        if (deptSet != null) {
            for (PersDepartment dept : deptSet) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(dept.getId());
            }
        }
        return sb.toString();
    }

    /**
     * Ids of the areas this user may see, joined with commas; "" when none is assigned.
     */
    public String areaIds() {
        StringBuilder sb = new StringBuilder();
        if (areaSet != null) {
            for (BaseArea area : areaSet) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(area.getId());
            }
        }
        return sb.toString();
    }
}
