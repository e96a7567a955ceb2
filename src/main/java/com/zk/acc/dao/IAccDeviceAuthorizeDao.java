package com.zk.acc.dao;

import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the devices that asked to register (authorisation list).
 */
public interface IAccDeviceAuthorizeDao extends IBaseDao<AccDeviceAuthorize> {
}
