package com.zk.bll.dao;

import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the event records a module's devices reported.
 */
public interface ITransactionDao<T> extends IBaseDao<T> {
}
