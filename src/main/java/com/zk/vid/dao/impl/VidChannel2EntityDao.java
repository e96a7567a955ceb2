package com.zk.vid.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.vid.dao.IVidChannel2EntityDao;
import com.zk.vid.entity.VidChannel2Entity;

/**
 * Hibernate data access of the bindings of video channels to entities.
 */
@Repository
public class VidChannel2EntityDao extends BaseDao<VidChannel2Entity> implements IVidChannel2EntityDao {
}
