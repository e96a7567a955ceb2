package com.zk.acc.dao;

import com.zk.acc.entity.AccAuxOut;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the auxiliary outputs of devices.
 */
public interface IAccAuxOutDao extends IBaseDao<AccAuxOut> {
}
