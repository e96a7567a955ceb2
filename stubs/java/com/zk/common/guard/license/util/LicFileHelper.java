// Stand-in for the licence service (always refuses): see the class comment below.
package com.zk.common.guard.license.util;

import java.io.File;

import com.zk.common.guard.license.bean.LicUidCard;

/**
 * Stand-in for the licence service: reading the licence file. The stand-in accepts no licence
 * file: whatever lies at the path, no UID card is read from it.
 */
public final class LicFileHelper {

    private LicFileHelper() {
    }

    /** Where a licence file would be kept: "license" under the working directory. */
    public static String getLicPath() {
        return System.getProperty("user.dir") + File.separator + "license";
    }

    /** UID card of the licence at the path; the stand-in never reads one. */
    public static LicUidCard readLicUidCard(String path) {
        return null;
    }
}
