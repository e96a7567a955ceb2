package com.zk.auth.biz;

import java.util.List;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Services of the users.
 */
public interface IAuthUserBiz extends IBaseBiz<AuthUser> {

    /**
     * The enabled stored user with this name whose password digest matches the given password;
     * null when there is none.
     */
    AuthUser getByUsrAndPwd(String username, String password);

    /**
     * Runs an HQL listing for the user filters, from row firstResult, at most maxResults rows
     * (all when maxResults is not positive).
     */
    List<?> findByFilter(String hql, int firstResult, int maxResults, Object... params);
}
