package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLinkage;

import java.util.Collection;

/**
 * Turns the stored door settings, Wiegand formats and linkages into device commands.
 */
public interface IAccDevLogicBiz {

    /** Sends the settings of the given doors of the device; null sends all of its doors. */
    void setDoorOptToDev(AccDevice dev, Collection<AccDoor> doors);

    /** Sends the default Wiegand formats to the device. */
    void setAllDefWGFmtToDev(AccDevice dev);

    /** Sends the custom Wiegand formats to the device. */
    void setAllCusWGFmtToDev(AccDevice dev);

    /** Sends the rows of the linkage to its device. */
    void setLinkageToDev(AccLinkage accLinkage);

    /** Puts the readers of the doors on the Wiegand format under test. */
    void wgFmtTest(AccDevice dev, Collection<AccDoor> doors, String wgFmt);
}
