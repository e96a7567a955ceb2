package com.zk.auth.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.auth.dao.IAuthUserDao;
import com.zk.auth.entity.AuthUser;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of the users.
 */
@Repository
public class AuthUserDao extends BaseDao<AuthUser> implements IAuthUserDao {
}
