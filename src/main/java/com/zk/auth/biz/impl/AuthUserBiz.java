/*
 * Checks a sign-in against the stored users and runs the HQL listings that AuthPermUtil builds for
 * the user filters. Both methods run in read-only transactions through the inherited user dao.
 */
package com.zk.auth.biz.impl;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.dao.IAuthUserDao;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.common.biz.generic.BaseBiz;

/**
 * Services of the users: sign-in check against the stored users and the filtered listings of
 * {@link com.zk.auth.util.AuthPermUtil}.
 */
@Service
@Transactional
public class AuthUserBiz extends BaseBiz<AuthUser, IAuthUserDao> implements IAuthUserBiz {

    @Override
    @Transactional(readOnly = true)
    public AuthUser getByUsrAndPwd(String username, String password) {
        // A blank name or a null password returns null before any query runs. An empty password
        // still goes on to be digested and compared.
        if (StringUtils.isBlank(username) || password == null) {
            return null;
        }
        AuthUser user = dao.findUniqueBy("username", username);
        // A user whose status is false is refused, but a null status is let through.
        if (user == null || Boolean.FALSE.equals(user.getStatus())) {
            return null;
        }
        // The given password is digested to lower-case hex SHA-256 and compared ignoring case, so
        // a stored digest in upper case also matches. A null stored password never matches.
        return AuthOperateUtil.digestPassword(password).equalsIgnoreCase(user.getPassword()) ? user : null;
    }

    @Override
    @Transactional(readOnly = true)
    public List<?> findByFilter(String hql, int firstResult, int maxResults, Object... params) {
        return dao.findLimit(hql, firstResult, maxResults, params);
    }
}
