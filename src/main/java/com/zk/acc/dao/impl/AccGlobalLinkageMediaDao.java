/*
 * Saves each media row in the current session and flushes once at the end, so the inserts reach
 * the database together within the caller's transaction.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccGlobalLinkageMediaDao;
import com.zk.acc.entity.AccGlobalLinkageMedia;
import com.zk.common.dao.generic.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the mail and audio actions of global linkages.
 */
@Repository
public class AccGlobalLinkageMediaDao extends BaseDao<AccGlobalLinkageMedia> implements IAccGlobalLinkageMediaDao {

    @Override
    public void addBatchTransaction(List<AccGlobalLinkageMedia> list) {
        for (AccGlobalLinkageMedia entity : list) {
            getSession().save(entity);
        }
        flush();
    }
}
