package com.zk.auth.biz.impl;

import org.springframework.stereotype.Service;

import com.zk.auth.biz.IAuthRolePermissionBiz;

/**
 * Role permission service; see {@link IAuthRolePermissionBiz}.
 */
@Service
public class AuthRolePermissionBiz implements IAuthRolePermissionBiz {
}
