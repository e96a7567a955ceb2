package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

/**
 * Service of a module's access levels.
 */
public interface ILevelBiz<T> extends IBaseBiz<T> {
}
