package com.zk.acc.dao;

import com.zk.acc.entity.AccVerifyModeRule;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the verify mode rules.
 */
public interface IAccVerifyModeRuleDao extends IBaseDao<AccVerifyModeRule> {
}
