package com.zk.pers.biz.impl;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.dao.IPersIssueCardDao;
import com.zk.pers.entity.PersIssueCard;

/**
 * Services of the card issue records of the personnel module.
 */
@Service
@Transactional
public class PersIssueCardBiz extends BaseBiz<PersIssueCard, IPersIssueCardDao> implements IPersIssueCardBiz {
}
