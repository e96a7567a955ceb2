package com.zk.base.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.base.dao.IBaseAreaDao;
import com.zk.base.entity.BaseArea;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of the areas of the system module.
 */
@Repository
public class BaseAreaDao extends BaseDao<BaseArea> implements IBaseAreaDao {
}
