package com.zk.acc.innerinvoke;

import com.zk.acc.entity.AccDevice;

/**
 * Callback other modules implement (as a Spring bean) to drop what depends on an access-control
 * device when it is deleted. The access-control code calls the
 * {@link AccDeviceInnerInvokeDispatcher}, which passes the call on to every implementation.
 */
public abstract class AccDeviceInnerInvokeAbstract {

    /** The device is being deleted. */
    public abstract void del(AccDevice dev);
}
