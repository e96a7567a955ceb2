package com.zk.pers.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersIdentityCardInfoDao;
import com.zk.pers.entity.PersIdentityCardInfo;

/**
 * Hibernate data access of the identity card data read by devices.
 */
@Repository
public class PersIdentityCardInfoDao extends BaseDao<PersIdentityCardInfo> implements IPersIdentityCardInfoDao {
}
