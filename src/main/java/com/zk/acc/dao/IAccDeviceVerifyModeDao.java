package com.zk.acc.dao;

import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the verify modes each device supports.
 */
public interface IAccDeviceVerifyModeDao extends IBaseDao<AccDeviceVerifyMode> {
}
