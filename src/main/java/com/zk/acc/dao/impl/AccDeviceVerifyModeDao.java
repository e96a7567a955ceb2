package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccDeviceVerifyModeDao;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the verify modes each device supports.
 */
@Repository
public class AccDeviceVerifyModeDao extends BaseDao<AccDeviceVerifyMode> implements IAccDeviceVerifyModeDao {
}
