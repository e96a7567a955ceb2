package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersLeavePerson;

/**
 * Services of the personnel module's records of persons who left.
 */
public interface IPersLeavePersonBiz extends IBaseBiz<PersLeavePerson> {
}
