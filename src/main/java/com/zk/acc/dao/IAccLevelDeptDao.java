package com.zk.acc.dao;

import com.zk.acc.entity.AccLevelDept;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the access levels given to departments.
 */
public interface IAccLevelDeptDao extends IBaseDao<AccLevelDept> {
}
