package com.zk.acc.innerinvoke;

import com.zk.acc.entity.AccTransaction;

/**
 * Callback an intelligent-video module implements (as a Spring bean) to follow access-control
 * events and the deletion of devices it links to. The access-control code calls the
 * {@link AccIvideoInnerInvokeDispatcher}, which passes the calls on to every implementation.
 */
public abstract class AccIvideoInnerInvokeAbstract {

    /** The device of the serial number is being deleted: drop the video links of it. */
    public abstract void delIvideoControlEntityByDevSn(String devSn);

    /** A new access-control event. */
    public abstract void pushEvent(AccTransaction accTransaction);
}
