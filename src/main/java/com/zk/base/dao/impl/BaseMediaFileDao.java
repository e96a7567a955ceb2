package com.zk.base.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.base.dao.IBaseMediaFileDao;
import com.zk.base.entity.BaseMediaFile;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of the media files of the system module.
 */
@Repository
public class BaseMediaFileDao extends BaseDao<BaseMediaFile> implements IBaseMediaFileDao {
}
