package com.zk.acc.dao;

import com.zk.acc.entity.AccCombOpenDoor;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the multi-person opening settings of doors.
 */
public interface IAccCombOpenDoorDao extends IBaseDao<AccCombOpenDoor> {
}
