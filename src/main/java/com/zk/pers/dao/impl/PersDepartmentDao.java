package com.zk.pers.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersDepartmentDao;
import com.zk.pers.entity.PersDepartment;

/**
 * Hibernate data access of the departments of the personnel module.
 */
@Repository
public class PersDepartmentDao extends BaseDao<PersDepartment> implements IPersDepartmentDao {
}
