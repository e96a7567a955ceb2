/*
 * Saves each video row in the current session and flushes once at the end, so the inserts reach
 * the database together within the caller's transaction.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccGlobalLinkageVidDao;
import com.zk.acc.entity.AccGlobalLinkageVid;
import com.zk.common.dao.generic.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the video actions (pop-up, record, capture) of global linkages.
 */
@Repository
public class AccGlobalLinkageVidDao extends BaseDao<AccGlobalLinkageVid> implements IAccGlobalLinkageVidDao {

    @Override
    public void addBatchTransaction(List<AccGlobalLinkageVid> list) {
        for (AccGlobalLinkageVid entity : list) {
            getSession().save(entity);
        }
        flush();
    }
}
