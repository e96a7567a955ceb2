/*
 * Builds and looks up the verify-mode rows stored for each device. addVerifyMode turns the
 * reported mask into mode numbers, or picks a default list by machine type and by the
 * ~IsOnlyRFMachine option. It then saves one row for each number known to
 * AccConstUtil.VERIFY_MODE. getVerifyMode maps a mode number from a device to a name, preferring
 * the stored row and falling back to the global table. getVerifyNoBySN lists the stored numbers of
 * a device.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDeviceVerifyModeBiz;
import com.zk.acc.dao.IAccDeviceVerifyModeDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ConstUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Verify modes each device supports. A new device reports them as the hex bit mask VerifyStyles
 * (bit i set: verify mode i); without one it gets the defaults of its kind.
 */
@Service
@Transactional
public class AccDeviceVerifyModeBiz extends BaseBiz<AccDeviceVerifyMode, IAccDeviceVerifyModeDao> implements IAccDeviceVerifyModeBiz {

    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    @Override
    public List<AccDeviceVerifyMode> addVerifyMode(JSONObject devInfo, AccDevice device) {
        // Mode numbers are gathered first, so the mask and the three default lists share the one
        // save loop below.
        List<Integer> modes = new ArrayList<Integer>();
        // optString gives the default when the key is absent, so a missing mask and a blank one
        // both fall through to the defaults.
        String verifyModeHex = devInfo.optString("VerifyStyles", "").trim();
        if (StringUtils.isNotBlank(verifyModeHex)) {
            char[] bits = AccDeviceUtil.getBinary(verifyModeHex);
            // Position i of the returned characters is taken as mode i; for the characters
            // '0','1','1','0' modes 1 and 2 are added.
            for (int i = 0; i < bits.length; i++) {
                if (bits[i] == '1') {
                    modes.add(i);
                }
            }
        } else if (device.getMachineType() != null && device.getMachineType().shortValue() == 101) {
            // This is reached only without a mask; machine type 101 gets its own list, and a null
            // machine type goes on to the option check.
            modes.addAll(AccConstUtil.OLD_FP_VERIFY_MODE_ACD);
        } else if (!accDeviceOptionBiz.isSupportFun(devInfo, "~IsOnlyRFMachine")) {
            // Devices for which the ~IsOnlyRFMachine check is false get OLD_FP_VERIFY_MODE_ACP;
            // the others get OLD_VERIFY_MODE.
            modes.addAll(AccConstUtil.OLD_FP_VERIFY_MODE_ACP);
        } else {
            modes.addAll(AccConstUtil.OLD_VERIFY_MODE);
        }
        List<AccDeviceVerifyMode> verifyModeList = new ArrayList<AccDeviceVerifyMode>();
        for (Integer mode : modes) {
            // Numbers missing from VERIFY_MODE are dropped without a row, so a mask bit beyond the
            // known modes is ignored; a known number with an empty name is saved as
            // VERIFY_MODE_UNDEFINED.
            if (AccConstUtil.VERIFY_MODE.containsKey(mode)) {
                String name = AccConstUtil.VERIFY_MODE.get(mode);
                AccDeviceVerifyMode verifyMode = new AccDeviceVerifyMode(Short.valueOf(mode.shortValue()),
                        StringUtils.isEmpty(name) ? ConstUtil.VERIFY_MODE_UNDEFINED : name, device);
                dao.save(verifyMode);
                verifyModeList.add(verifyMode);
            }
        }
        return verifyModeList;
    }

    @Override
    @Transactional(readOnly = true)
    public String getVerifyMode(String devSn, String verifyModeNo) {
        // Blank or non-numeric input such as "-1" or "3a" gets the undefined name without a query;
        // digits beyond the Short range make Short.valueOf throw NumberFormatException.
        if (StringUtils.isBlank(verifyModeNo) || !StringUtils.isNumeric(verifyModeNo.trim())) {
            return ConstUtil.VERIFY_MODE_UNDEFINED;
        }
        Short verifyNo = Short.valueOf(verifyModeNo.trim());
        // The row is matched on the device serial number and the mode number together.
        AccDeviceVerifyMode verifyMode = dao.findUniqueByProperties(new String[] { "device.sn", "verifyNo" },
                new Object[] { devSn, verifyNo });
        if (verifyMode != null && StringUtils.isNotBlank(verifyMode.getName())) {
            return verifyMode.getName();
        }
        // When there is no row or its name is blank, the global table is used, then the undefined
        // name.
        String name = AccConstUtil.VERIFY_MODE.get(verifyNo.intValue());
        return StringUtils.isEmpty(name) ? ConstUtil.VERIFY_MODE_UNDEFINED : name;
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<Short> getVerifyNoBySN(String sn) {
        // Numbers come in ascending order; a device with no rows gives an empty list.
        return dao.find("select v.verifyNo from AccDeviceVerifyMode v where v.device.sn = ? order by v.verifyNo", sn);
    }
}
