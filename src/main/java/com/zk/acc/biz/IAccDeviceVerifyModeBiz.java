package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/**
 * Verify modes each device supports.
 */
public interface IAccDeviceVerifyModeBiz extends IBaseBiz<AccDeviceVerifyMode> {

    /** Creates and stores the verify modes a new device reports (VerifyStyles). */
    List<AccDeviceVerifyMode> addVerifyMode(JSONObject devInfo, AccDevice device);

    /** Name of the verify mode of the number on the device of the serial number. */
    String getVerifyMode(String devSn, String verifyModeNo);

    /** Numbers of the verify modes of the device of the serial number. */
    List<Short> getVerifyNoBySN(String sn);
}
