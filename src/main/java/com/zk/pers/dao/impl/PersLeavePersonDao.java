package com.zk.pers.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersLeavePersonDao;
import com.zk.pers.entity.PersLeavePerson;

/**
 * Hibernate data access of the personnel module's records of persons who left.
 */
@Repository
public class PersLeavePersonDao extends BaseDao<PersLeavePerson> implements IPersLeavePersonDao {
}
