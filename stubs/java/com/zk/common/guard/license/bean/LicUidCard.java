// Stand-in for the licence service (always refuses): see the class comment below.
package com.zk.common.guard.license.bean;

import java.io.Serializable;

/**
 * Stand-in for the licence service: the UID card keys a card-control licence carries. The
 * always-refusing stand-in never reads one.
 */
public class LicUidCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customerKey;

    private String appKeyB;

    public String getCustomerKey() {
        return customerKey;
    }

    public String getAppKeyB() {
        return appKeyB;
    }
}
