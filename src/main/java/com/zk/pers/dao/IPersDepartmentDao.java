package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersDepartment;

/**
 * Data access of the departments of the personnel module.
 */
public interface IPersDepartmentDao extends IBaseDao<PersDepartment> {
}
