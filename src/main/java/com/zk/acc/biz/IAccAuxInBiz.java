package com.zk.acc.biz;

import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.Collection;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/**
 * Auxiliary inputs of devices.
 */
public interface IAccAuxInBiz extends IBaseBiz<AccAuxIn> {

    /** Creates and stores the auxiliary inputs a new device reports (AuxInCount). */
    List<AccAuxIn> addAuxIn(JSONObject devInfo, AccDevice device);

    /** Sends the settings of the given auxiliary inputs to the device; null sends all of its inputs. */
    void setAuxInOptToDev(AccDevice dev, Collection<AccAuxIn> auxIns);
}
