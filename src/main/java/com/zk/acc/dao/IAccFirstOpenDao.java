package com.zk.acc.dao;

import com.zk.acc.entity.AccFirstOpen;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the first-person normally-open settings of doors.
 */
public interface IAccFirstOpenDao extends IBaseDao<AccFirstOpen> {
}
