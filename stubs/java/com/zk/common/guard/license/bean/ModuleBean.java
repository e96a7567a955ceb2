// Stand-in for the licence service (always refuses): see the class comment below.
package com.zk.common.guard.license.bean;

import java.io.Serializable;

/**
 * Stand-in for the licence service: information of one licensed module. The always-refusing
 * stand-in never hands one out.
 */
public class ModuleBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
