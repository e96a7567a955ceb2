package com.zk.acc.dao;

import com.zk.acc.entity.AccLinkageTrigger;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the trigger conditions of linkages.
 */
public interface IAccLinkageTriggerDao extends IBaseDao<AccLinkageTrigger> {
}
