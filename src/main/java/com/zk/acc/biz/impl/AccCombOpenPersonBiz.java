package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccCombOpenPersonBiz;
import com.zk.acc.dao.IAccCombOpenPersonDao;
import com.zk.acc.entity.AccCombOpenPerson;
import com.zk.common.biz.generic.BaseBiz;

import org.springframework.stereotype.Service;

/**
 * Person groups of combination opening.
 */
@Service
public class AccCombOpenPersonBiz extends BaseBiz<AccCombOpenPerson, IAccCombOpenPersonDao> implements IAccCombOpenPersonBiz {
}
