package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersWiegandFmt;

/**
 * Data access of the Wiegand format records of the personnel module.
 */
public interface IPersWiegandFmtDao extends IBaseDao<PersWiegandFmt> {
}
