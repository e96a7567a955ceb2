package com.zk.bll.web;

import com.zk.bll.biz.ILevelBiz;
import com.zk.common.web.CrudAction;

/**
 * Struts action over a module's access levels.
 */
public class LevelAction<T, B extends ILevelBiz<T>> extends CrudAction<T, B> {

    private static final long serialVersionUID = 1L;
}
