// Stand-in for the licence service (always refuses): see the class comment below.
package com.zk.common.guard.innerinvoke;

/**
 * Stand-in for the licence service: the callbacks a module registers for licence changes
 * (expiry, activation, cancellation). The always-refusing stand-in never activates a licence,
 * so it never calls them.
 */
public abstract class LicenseCheckInnerInvokeAbstract {

    /** Called when the licence has expired. */
    public abstract void expired();

    /** Called after a licence was activated. */
    public abstract void activateSuccess();

    /** Called when the licence was cancelled. */
    public abstract void cancelLicence();
}
