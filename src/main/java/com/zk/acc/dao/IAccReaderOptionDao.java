/*
 * Generic base DAO for AccReaderOption rows; it declares no queries of its own.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccReaderOption;
import com.zk.common.dao.generic.IBaseDao;

public interface IAccReaderOptionDao extends IBaseDao<AccReaderOption> {

}
