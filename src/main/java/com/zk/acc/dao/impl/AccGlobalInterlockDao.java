package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccGlobalInterlockDao;
import com.zk.acc.entity.AccGlobalInterlock;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the global interlocks.
 */
@Repository
public class AccGlobalInterlockDao extends BaseDao<AccGlobalInterlock> implements IAccGlobalInterlockDao {
}
