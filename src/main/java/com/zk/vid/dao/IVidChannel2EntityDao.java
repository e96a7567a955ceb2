package com.zk.vid.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.vid.entity.VidChannel2Entity;

/**
 * Data access of the bindings of video channels to entities.
 */
public interface IVidChannel2EntityDao extends IBaseDao<VidChannel2Entity> {
}
