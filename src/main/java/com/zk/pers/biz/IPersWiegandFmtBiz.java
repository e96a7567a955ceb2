package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersWiegandFmt;

/**
 * Services of the Wiegand format records of the personnel module.
 */
public interface IPersWiegandFmtBiz extends IBaseBiz<PersWiegandFmt> {
}
