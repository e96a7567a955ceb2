package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccLevelDeptDao;
import com.zk.acc.entity.AccLevelDept;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the access levels given to departments.
 */
@Repository
public class AccLevelDeptDao extends BaseDao<AccLevelDept> implements IAccLevelDeptDao {
}
