package com.zk.pers.biz;

import java.util.Map;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersIdentityCardInfo;

/**
 * Services of the identity card data that devices' ID card readers report.
 */
public interface IPersIdentityCardInfoBiz extends IBaseBiz<PersIdentityCardInfo> {

    /**
     * Stores one identity card record as the reader reported it (keys SN_Num, ID_Num, Name...),
     * replacing the record stored before for the same card.
     */
    void saveIdentityCardInfo(Map<String, String> fieldMap);
}
