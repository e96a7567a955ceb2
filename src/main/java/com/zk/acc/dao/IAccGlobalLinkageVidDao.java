package com.zk.acc.dao;

import com.zk.acc.entity.AccGlobalLinkageVid;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Data access of the video actions (pop-up, record, capture) of global linkages.
 */
public interface IAccGlobalLinkageVidDao extends IBaseDao<AccGlobalLinkageVid> {

    /** Inserts the rows in the current transaction, in one flush. */
    void addBatchTransaction(List<AccGlobalLinkageVid> list);
}
