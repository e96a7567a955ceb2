package com.zk.acc.dao;

import com.zk.acc.entity.AccGlobalInterlock;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the global interlocks.
 */
public interface IAccGlobalInterlockDao extends IBaseDao<AccGlobalInterlock> {
}
