package com.zk.acc.dao;

import com.zk.acc.entity.AccPersonLimit;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the person availability limits.
 */
public interface IAccPersonLimitDao extends IBaseDao<AccPersonLimit> {
}
