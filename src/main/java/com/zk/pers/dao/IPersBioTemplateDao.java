package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersBioTemplate;

/**
 * Data access of the biometric template records of the personnel module.
 */
public interface IPersBioTemplateDao extends IBaseDao<PersBioTemplate> {
}
