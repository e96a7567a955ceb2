package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersIdentityCardInfo;

/**
 * Data access of the identity card data read by devices.
 */
public interface IPersIdentityCardInfoDao extends IBaseDao<PersIdentityCardInfo> {
}
