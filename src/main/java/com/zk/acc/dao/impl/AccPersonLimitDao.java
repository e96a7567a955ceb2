package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccPersonLimitDao;
import com.zk.acc.entity.AccPersonLimit;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the person availability limits.
 */
@Repository
public class AccPersonLimitDao extends BaseDao<AccPersonLimit> implements IAccPersonLimitDao {
}
