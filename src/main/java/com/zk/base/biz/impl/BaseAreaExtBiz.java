package com.zk.base.biz.impl;

import org.springframework.stereotype.Service;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.biz.IBaseAreaExtBiz;
import com.zk.base.entity.BaseArea;
import com.zk.base.util.BaseConstUtil;

/**
 * Area checks that depend on the current user: a superuser sees every area, another user the
 * areas assigned to it.
 */
@Service
public class BaseAreaExtBiz implements IBaseAreaExtBiz {

    @Override
    public boolean hasDefaultAreaAuth() {
        AuthUser user = AuthPermUtil.getCurrentUser();
        if (user == null) {
            return false;
        }
        if (Boolean.TRUE.equals(user.getIsSuperuser())) {
            return true;
        }
        for (BaseArea area : user.getAreaSet()) {
            if (BaseConstUtil.DEFAULT_AREA_ID.equals(area.getId())) {
                return true;
            }
        }
        return false;
    }
}
