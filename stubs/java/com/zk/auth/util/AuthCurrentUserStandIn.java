// Stand-in for sign-in (the current user is the administrator): see the class comment below.
package com.zk.auth.util;

import org.apache.log4j.Logger;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.common.util.ApplicationContextUtil;

/**
 * Stand-in for sign-in (web session and app token), which is not rebuilt: whoever calls is the
 * administrator. The stored superuser named "admin" is returned when there is one, otherwise an
 * unsaved administrator (superuser) with that name.
 */
public final class AuthCurrentUserStandIn {

    private static final Logger logger = Logger.getLogger(AuthCurrentUserStandIn.class);

    /** Sign-in name of the administrator. */
    public static final String ADMIN_USERNAME = "admin";

    private AuthCurrentUserStandIn() {
    }

    /**
     * The user of the web session (token null) or of an app token: always the administrator.
     */
    public static AuthUser getUser(String token) {
        try {
            if (ApplicationContextUtil.getContext() != null) {
                IAuthUserBiz authUserBiz = ApplicationContextUtil.getContext().getBean(IAuthUserBiz.class);
                AuthUser stored = authUserBiz.findUniqueBy("username", ADMIN_USERNAME);
                if (stored != null && Boolean.TRUE.equals(stored.getIsSuperuser())) {
                    return stored;
                }
            }
        } catch (RuntimeException e) {
            logger.warn("stored administrator not readable, using an unsaved one", e);
        }
        AuthUser admin = new AuthUser();
        admin.setUsername(ADMIN_USERNAME);
        admin.setName(ADMIN_USERNAME);
        admin.setIsSuperuser(Boolean.TRUE);
        admin.setStatus(Boolean.TRUE);
        return admin;
    }
}
