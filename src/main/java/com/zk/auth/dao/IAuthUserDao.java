package com.zk.auth.dao;

import com.zk.auth.entity.AuthUser;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the users.
 */
public interface IAuthUserDao extends IBaseDao<AuthUser> {
}
