package com.zk.acc.biz;

/**
 * Device rules service the device rule query depends on; it has no members.
 */
public interface IAccDmrBiz {
}
