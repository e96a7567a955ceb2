package com.zk.pers.biz.impl;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.dao.IPersLeavePersonDao;
import com.zk.pers.entity.PersLeavePerson;

/**
 * Services of the personnel module's records of persons who left.
 */
@Service
@Transactional
public class PersLeavePersonBiz extends BaseBiz<PersLeavePerson, IPersLeavePersonDao> implements IPersLeavePersonBiz {
}
