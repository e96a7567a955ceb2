package com.zk.auth.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import com.zk.auth.bean.AuthSingleTableFilterSupport;
import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.base.entity.BaseArea;
import com.zk.common.util.ApplicationContextUtil;

/**
 * Data permissions of the current user: who the user is, the HQL condition that limits an
 * entity's rows to the user's areas, and listings filtered by it. A superuser sees every row.
 * Sign-in is not rebuilt: the current user comes from {@link AuthCurrentUserStandIn}.
 */
public final class AuthPermUtil {

    /** Set by {@link #skipWebVerification()} for the next listing of this thread. */
    private static final ThreadLocal<Boolean> SKIP_WEB_VERIFICATION = new ThreadLocal<Boolean>();

    private AuthPermUtil() {
    }

    /** The signed-in user. */
    public static AuthUser getCurrentUser() {
        return AuthCurrentUserStandIn.getUser(null);
    }

    /** Sign-in name of the current user, null when nobody is signed in. */
    public static String getUsername() {
        AuthUser user = getCurrentUser();
        return user == null ? null : user.getUsername();
    }

    /**
     * Marks the next listing of this thread as an app call: its user is the one of the app token
     * rather than of the web session.
     */
    public static void skipWebVerification() {
        SKIP_WEB_VERIFICATION.set(Boolean.TRUE);
    }

    /**
     * HQL condition (" and (...)", or "" when nothing is filtered) limiting the rows of the entity,
     * queried under the alias, to the areas of the current user.
     */
    public static String getFilterHqlByUser(Class<?> entityClass, String alias) {
        return getFilterHql(getCurrentUser(), entityClass, alias);
    }

    /**
     * All rows of the entity the current user may see, with an extra HQL condition (on alias
     * "e", may be null).
     */
    public static <T> List<T> findAllByUser(Class<T> entityClass, String conditional) {
        return findAllByUserPage(entityClass, null, null, 0, 0, null, conditional, null);
    }

    /**
     * One page of the rows of the entity that the user may see. token identifies an app user
     * (null for the web session), listHql replaces the default "select e from Entity e where
     * 1=1" (alias "e"), rows start at start and a page holds pageSize rows (all when not
     * positive); orderBy and conditional are HQL appended as given, params fill the '?' of
     * listHql and conditional.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> findAllByUserPage(Class<T> entityClass, String token, String listHql, int start,
            int pageSize, String orderBy, String conditional, Object[] params) {
        boolean appCall = Boolean.TRUE.equals(SKIP_WEB_VERIFICATION.get());
        SKIP_WEB_VERIFICATION.remove();
        AuthUser user = AuthCurrentUserStandIn.getUser(appCall ? token : null);
        StringBuilder hql = new StringBuilder(StringUtils.isNotBlank(listHql) ? listHql
                : "select e from " + entityClass.getName() + " e where 1=1");
        hql.append(getFilterHql(user, entityClass, "e"));
        if (StringUtils.isNotBlank(conditional)) {
            hql.append(" ").append(conditional);
        }
        if (StringUtils.isNotBlank(orderBy)) {
            hql.append(" ").append(orderBy);
        }
        IAuthUserBiz authUserBiz = ApplicationContextUtil.getContext().getBean(IAuthUserBiz.class);
        return (List<T>) authUserBiz.findByFilter(hql.toString(), Math.max(start, 0), pageSize,
                params == null ? new Object[0] : params);
    }

    private static String getFilterHql(AuthUser user, Class<?> entityClass, String alias) {
        if (user == null) {
            return " and 1=0";
        }
        if (Boolean.TRUE.equals(user.getIsSuperuser())) {
            return "";
        }
        if (AuthSingleTableFilterSupport.class.isAssignableFrom(entityClass)) {
            List<String> names = new ArrayList<String>();
            for (BaseArea area : user.getAreaSet()) {
                names.add("'" + StringUtils.replace(area.getName(), "'", "''") + "'");
            }
            return names.isEmpty() ? " and 1=0" : " and " + alias + ".areaName in (" + StringUtils.join(names, ",") + ")";
        }
        String areaPath = getAreaPath(entityClass);
        if (areaPath == null) {
            return "";
        }
        String areaIds = user.areaIds();
        return " and " + alias + "." + areaPath + " in (" + (areaIds.length() > 0 ? areaIds : "-1") + ")";
    }

    /**
     * Property path from the entity to its area id: its own area, the area of its device, or the
     * area of its door's device; null for entities without an area.
     */
    private static String getAreaPath(Class<?> entityClass) {
        if (getter(entityClass, "getBaseArea") != null) {
            return "baseArea.id";
        }
        Method device = getter(entityClass, "getDevice");
        if (device != null && getter(device.getReturnType(), "getBaseArea") != null) {
            return "device.baseArea.id";
        }
        Method door = getter(entityClass, "getDoor");
        if (door != null) {
            Method doorDevice = getter(door.getReturnType(), "getDevice");
            if (doorDevice != null && getter(doorDevice.getReturnType(), "getBaseArea") != null) {
                return "door.device.baseArea.id";
            }
        }
        return null;
    }

    private static Method getter(Class<?> type, String name) {
        try {
            return type.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
