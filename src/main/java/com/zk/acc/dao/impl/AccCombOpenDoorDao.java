package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccCombOpenDoorDao;
import com.zk.acc.entity.AccCombOpenDoor;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the multi-person opening settings of doors.
 */
@Repository
public class AccCombOpenDoorDao extends BaseDao<AccCombOpenDoor> implements IAccCombOpenDoorDao {
}
