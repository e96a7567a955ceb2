package com.zk.pers.biz.impl;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersWiegandFmtBiz;
import com.zk.pers.dao.IPersWiegandFmtDao;
import com.zk.pers.entity.PersWiegandFmt;

/**
 * Services of the Wiegand format records of the personnel module.
 */
@Service
@Transactional
public class PersWiegandFmtBiz extends BaseBiz<PersWiegandFmt, IPersWiegandFmtDao> implements IPersWiegandFmtBiz {
}
