package com.zk.acc.dao;

import com.zk.acc.entity.AccLinkageVid;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the video actions of linkages.
 */
public interface IAccLinkageVidDao extends IBaseDao<AccLinkageVid> {
}
