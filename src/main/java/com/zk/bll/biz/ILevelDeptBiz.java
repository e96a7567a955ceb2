package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

/**
 * Service of the links between departments and a module's access levels.
 */
public interface ILevelDeptBiz<T> extends IBaseBiz<T> {
}
