package com.zk.acc.dao;

import com.zk.acc.entity.AccLinkage;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the linkages of devices.
 */
public interface IAccLinkageDao extends IBaseDao<AccLinkage> {
}
