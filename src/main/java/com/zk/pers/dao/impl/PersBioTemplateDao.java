package com.zk.pers.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersBioTemplateDao;
import com.zk.pers.entity.PersBioTemplate;

/**
 * Hibernate data access of the biometric template records of the personnel module.
 */
@Repository
public class PersBioTemplateDao extends BaseDao<PersBioTemplate> implements IPersBioTemplateDao {
}
