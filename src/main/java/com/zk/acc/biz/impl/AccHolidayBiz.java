package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccHolidayBiz;
import com.zk.acc.entity.AccDevice;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holidays as the devices hold them (their "holiday" table, which the holiday types of the time
 * segments refer to). The program keeps no holiday records, so a device's table is only emptied
 * when asked for.
 */
@Service
public class AccHolidayBiz implements IAccHolidayBiz {

    private static Logger logger = Logger.getLogger(AccHolidayBiz.class);

    /** Table of the device that holds the holidays. */
    public static final String HOLIDAY_TABLE = "holiday";

    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;

    @Override
    public void syncHolidayToDev(String module, AccDevice dev, boolean isClear) {
        if (isClear) {
            accDevCmdBiz.clearDataByTableFromDev(dev, HOLIDAY_TABLE);
            logger.info(module + ": holiday table of " + dev.getSn() + " cleared");
        }
    }
}
