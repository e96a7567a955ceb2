package com.zk.base.dao;

import com.zk.base.entity.BaseMediaFile;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the media files of the system module.
 */
public interface IBaseMediaFileDao extends IBaseDao<BaseMediaFile> {
}
