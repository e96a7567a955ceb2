package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccVerifyModeRuleDao;
import com.zk.acc.entity.AccVerifyModeRule;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the verify mode rules.
 */
@Repository
public class AccVerifyModeRuleDao extends BaseDao<AccVerifyModeRule> implements IAccVerifyModeRuleDao {
}
