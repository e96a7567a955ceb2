package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersDepartment;

/**
 * Services of the departments of the personnel module.
 */
public interface IPersDepartmentBiz extends IBaseBiz<PersDepartment> {

    /**
     * Ids, comma separated, of the persons in the listed departments (comma separated ids) or in
     * their sub-departments; with a module person entity (e.g. "accPerson") only the persons that
     * module holds. "" when there are none.
     */
    String getPersonByDept(String deptIds, String modulePerson);
}
