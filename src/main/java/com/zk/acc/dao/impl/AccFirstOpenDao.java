package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccFirstOpenDao;
import com.zk.acc.entity.AccFirstOpen;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the first-person normally-open settings of doors.
 */
@Repository
public class AccFirstOpenDao extends BaseDao<AccFirstOpen> implements IAccFirstOpenDao {
}
