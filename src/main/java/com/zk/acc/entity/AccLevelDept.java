package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Link of an access level to a department: persons of the department get the level.
 */
public class AccLevelDept implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccLevel accLevel;
    private Integer deptId;

    public AccLevelDept() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccLevel getAccLevel() {
        return accLevel;
    }

    public void setAccLevel(AccLevel accLevel) {
        this.accLevel = accLevel;
    }

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }
}
