package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;

/**
 * Holidays of the time segments as the devices hold them.
 */
public interface IAccHolidayBiz {

    /** Sends the holidays to the device; isClear first empties its holiday table. */
    void syncHolidayToDev(String module, AccDevice dev, boolean isClear);
}
