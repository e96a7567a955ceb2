package com.zk.acc.dao;

import com.zk.acc.entity.AccPersonLastAddr;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Data access of the last place each person was seen.
 */
public interface IAccPersonLastAddrDao extends IBaseDao<AccPersonLastAddr> {

    /** HQL of the list page for the request parameters (filters, transType, sort). */
    String getTransDataByParam(String params);

    /** Distinct values of a field within the event time scope, for the tree filter. */
    List<?> getTransactionTreeData(String filterField, String connectHql);
}
