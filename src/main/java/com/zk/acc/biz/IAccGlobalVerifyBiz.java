package com.zk.acc.biz;

import com.zk.acc.bean.AccGlobalVerifyBean;
import com.zk.acc.entity.AccDevice;

import org.codehaus.jettison.json.JSONObject;

/**
 * Background verification: the server decides whether a person verified at a device may pass.
 */
public interface IAccGlobalVerifyBiz {

    /** Checks the verification request; the reply tells the device whether to open. */
    JSONObject checkBackgroundVerifyLevel(AccGlobalVerifyBean globalVerifyBean);

    /** Forgets the cached verification data of the device. */
    void delAdvanceDataFromCache(AccDevice dev);
}
