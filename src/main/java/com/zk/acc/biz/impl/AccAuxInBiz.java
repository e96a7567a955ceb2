/*
 * Creates the auxiliary-input rows of a device from its reported info and has the command layer
 * send them. addAuxIn saves one row per reported input and returns them in number order.
 * setAuxInOptToDev sends either the inputs it is given or, when given null, all stored inputs of
 * the device.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccAuxInBiz;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.dao.IAccAuxInDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Auxiliary inputs of devices: created from the AuxInCount a new device reports (numbered from 1,
 * named "&lt;device alias&gt;-AuxIn-&lt;n&gt;") and sent to the device as AuxIn rows.
 */
@Service
@Transactional
public class AccAuxInBiz extends BaseBiz<AccAuxIn, IAccAuxInDao> implements IAccAuxInBiz {

    /**
     * Command layer that turns the input list into the device's AuxIn command.
     */
    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;

    @Override
    public List<AccAuxIn> addAuxIn(JSONObject devInfo, AccDevice device) {
        List<AccAuxIn> auxInList = new ArrayList<AccAuxIn>();
        String countStr = devInfo.optString("AuxInCount", "").trim();
        // A missing, blank or non-digit count gives no inputs; "-1" and "2.0" also give 0 because
        // isNumeric accepts only digits. The length check is needed because commons-lang isNumeric
        // is true for the empty string.
        int count = StringUtils.isNumeric(countStr) && countStr.length() > 0 ? Integer.parseInt(countStr) : 0;
        // Numbers run from 1 to count. A count of 3 on a device with alias "Lobby" gives
        // Lobby-AuxIn-1 to Lobby-AuxIn-3.
        for (short i = 1; i <= count; i++) {
            AccAuxIn auxIn = new AccAuxIn();
            auxIn.setAuxNo(i);
            auxIn.setName(device.getAlias() + "-AuxIn-" + i);
            auxIn.setDevice(device);
            dao.save(auxIn);
            auxInList.add(auxIn);
        }
        return auxInList;
    }

    @Override
    public void setAuxInOptToDev(AccDevice dev, Collection<AccAuxIn> auxIns) {
        // Null means all stored inputs of the device, ordered by auxNo ascending. A given
        // collection is copied into a list in its own iteration order.
        List<AccAuxIn> auxInList = auxIns == null ? dao.findBy("device.id", dev.getId(), "auxNo", true)
                : new ArrayList<AccAuxIn>(auxIns);
        // Nothing is sent when the device has no inputs.
        if (!auxInList.isEmpty()) {
            accDevCmdBiz.setAuxInToDev(dev, auxInList);
        }
    }
}
