// Stand-in for the licence service (always refuses): see the class comment below.
package com.zk.common.guard.license.bean;

/**
 * Stand-in for the licence service: the licensable functions the acc code asks about.
 */
public enum SystemFunction {
    /** Advanced access control. */
    ADVANCDACC,
    /** C3 (pull) controllers. */
    C3
}
