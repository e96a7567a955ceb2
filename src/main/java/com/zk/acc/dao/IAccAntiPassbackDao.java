package com.zk.acc.dao;

import com.zk.acc.entity.AccAntiPassback;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the anti-passback rules of devices.
 */
public interface IAccAntiPassbackDao extends IBaseDao<AccAntiPassback> {
}
