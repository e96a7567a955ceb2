package com.zk.acc.dao;

import com.zk.acc.entity.AccGlobalLinkageMedia;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Data access of the mail and audio actions of global linkages.
 */
public interface IAccGlobalLinkageMediaDao extends IBaseDao<AccGlobalLinkageMedia> {

    /** Inserts the rows in the current transaction, in one flush. */
    void addBatchTransaction(List<AccGlobalLinkageMedia> list);
}
