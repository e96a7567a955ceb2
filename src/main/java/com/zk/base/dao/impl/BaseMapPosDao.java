package com.zk.base.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.base.dao.IBaseMapPosDao;
import com.zk.base.entity.BaseMapPos;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of the places on the electronic maps of the system module.
 */
@Repository
public class BaseMapPosDao extends BaseDao<BaseMapPos> implements IBaseMapPosDao {
}
