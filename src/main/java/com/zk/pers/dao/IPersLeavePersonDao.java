package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersLeavePerson;

/**
 * Data access of the personnel module's records of persons who left.
 */
public interface IPersLeavePersonDao extends IBaseDao<PersLeavePerson> {
}
