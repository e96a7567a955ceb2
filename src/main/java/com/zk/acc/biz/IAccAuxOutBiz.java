package com.zk.acc.biz;

import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/**
 * Auxiliary outputs of devices.
 */
public interface IAccAuxOutBiz extends IBaseBiz<AccAuxOut> {

    /** Creates and stores the auxiliary outputs a new device reports (AuxOutCount). */
    List<AccAuxOut> addAuxOut(JSONObject devInfo, AccDevice device);
}
