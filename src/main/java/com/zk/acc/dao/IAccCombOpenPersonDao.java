package com.zk.acc.dao;

import com.zk.acc.entity.AccCombOpenPerson;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the multi-person opening groups.
 */
public interface IAccCombOpenPersonDao extends IBaseDao<AccCombOpenPerson> {
}
