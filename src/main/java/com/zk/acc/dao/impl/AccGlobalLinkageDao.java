package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccGlobalLinkageDao;
import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the global linkages.
 */
@Repository
public class AccGlobalLinkageDao extends BaseDao<AccGlobalLinkage> implements IAccGlobalLinkageDao {
}
