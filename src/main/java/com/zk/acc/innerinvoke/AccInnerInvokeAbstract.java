package com.zk.acc.innerinvoke;

/**
 * Callback other modules implement (as a Spring bean) to be told before access-control devices
 * are deleted, so they can drop what refers to them. The access-control code calls the
 * {@link AccInnerInvokeDispatcher}, which passes the call on to every implementation.
 */
public abstract class AccInnerInvokeAbstract {

    /** The devices of the comma-separated ids are about to be deleted. */
    public abstract void delAccDevice(String ids);
}
