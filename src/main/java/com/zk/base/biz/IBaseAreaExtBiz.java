package com.zk.base.biz;

/**
 * Area checks that depend on the current user.
 */
public interface IBaseAreaExtBiz {

    /** Whether the current user may see the default area (where new devices are put). */
    boolean hasDefaultAreaAuth();
}
