/*
 * Creates and saves the auxiliary-output rows of a newly reported device, one per reported output,
 * and returns them in number order.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccAuxOutBiz;
import com.zk.acc.dao.IAccAuxOutDao;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Auxiliary outputs of devices: created from the AuxOutCount a new device reports (numbered from
 * 1, named "&lt;device alias&gt;-AuxOut-&lt;n&gt;").
 */
@Service
@Transactional
public class AccAuxOutBiz extends BaseBiz<AccAuxOut, IAccAuxOutDao> implements IAccAuxOutBiz {

    @Override
    public List<AccAuxOut> addAuxOut(JSONObject devInfo, AccDevice device) {
        List<AccAuxOut> auxOutList = new ArrayList<AccAuxOut>();
        String countStr = devInfo.optString("AuxOutCount", "").trim();
        // Count parsing matches the aux inputs: a missing, blank or non-digit value such as "-1"
        // gives no outputs. The length check is there because isNumeric accepts the empty string.
        int count = StringUtils.isNumeric(countStr) && countStr.length() > 0 ? Integer.parseInt(countStr) : 0;
        for (short i = 1; i <= count; i++) {
            AccAuxOut auxOut = new AccAuxOut();
            auxOut.setAuxNo(i);
            auxOut.setName(device.getAlias() + "-AuxOut-" + i);
            auxOut.setDevice(device);
            // Each row is saved as it is built, so the returned objects are persisted. Alias
            // "Gate" with AuxOutCount "2" gives Gate-AuxOut-1 and Gate-AuxOut-2.
            dao.save(auxOut);
            auxOutList.add(auxOut);
        }
        return auxOutList;
    }
}
