package com.zk.acc.dao;

import com.zk.acc.entity.AccAuxIn;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the auxiliary inputs of devices.
 */
public interface IAccAuxInDao extends IBaseDao<AccAuxIn> {
}
