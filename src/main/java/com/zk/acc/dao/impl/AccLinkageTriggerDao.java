package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccLinkageTriggerDao;
import com.zk.acc.entity.AccLinkageTrigger;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the trigger conditions of linkages.
 */
@Repository
public class AccLinkageTriggerDao extends BaseDao<AccLinkageTrigger> implements IAccLinkageTriggerDao {
}
