package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccLinkageVidDao;
import com.zk.acc.entity.AccLinkageVid;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the video actions of linkages.
 */
@Repository
public class AccLinkageVidDao extends BaseDao<AccLinkageVid> implements IAccLinkageVidDao {
}
