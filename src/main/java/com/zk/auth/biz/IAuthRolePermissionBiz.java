package com.zk.auth.biz;

/**
 * Services of the role permissions of the users. Sign-in and roles are not rebuilt: every user
 * acts as the administrator, so no role permission is asked for.
 */
public interface IAuthRolePermissionBiz {
}
