package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccDeviceAuthorizeDao;
import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the devices that asked to register.
 */
@Repository
public class AccDeviceAuthorizeDao extends BaseDao<AccDeviceAuthorize> implements IAccDeviceAuthorizeDao {
}
