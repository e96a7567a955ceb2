package com.zk.acc.biz;

import com.zk.acc.entity.AccLinkageTrigger;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Trigger events of linkages.
 */
public interface IAccLinkageTriggerBiz extends IBaseBiz<AccLinkageTrigger> {
}
