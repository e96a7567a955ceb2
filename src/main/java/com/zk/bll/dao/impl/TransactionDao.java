package com.zk.bll.dao.impl;

import com.zk.bll.dao.ITransactionDao;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of a module's event records.
 */
public class TransactionDao<T> extends BaseDao<T> implements ITransactionDao<T> {
}
