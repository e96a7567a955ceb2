package com.zk.acc.dao;

import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the global linkages.
 */
public interface IAccGlobalLinkageDao extends IBaseDao<AccGlobalLinkage> {
}
