package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccCombOpenPersonDao;
import com.zk.acc.entity.AccCombOpenPerson;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the multi-person opening groups.
 */
@Repository
public class AccCombOpenPersonDao extends BaseDao<AccCombOpenPerson> implements IAccCombOpenPersonDao {
}
