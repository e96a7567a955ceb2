package com.zk.acc.biz;

import com.zk.acc.entity.AccCombOpenPerson;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Person groups of combination opening.
 */
public interface IAccCombOpenPersonBiz extends IBaseBiz<AccCombOpenPerson> {
}
