package com.zk.bll.dao.impl;

import com.zk.bll.dao.ILevelDao;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of a module's access levels.
 */
public class LevelDao<T> extends BaseDao<T> implements ILevelDao<T> {
}
