package com.zk.acc.dao;

import com.zk.acc.entity.AccInterlock;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the interlock rules of devices.
 */
public interface IAccInterlockDao extends IBaseDao<AccInterlock> {
}
