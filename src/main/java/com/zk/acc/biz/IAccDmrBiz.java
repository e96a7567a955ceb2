package com.zk.acc.biz;

/**
 * Device rules service the device rule query depends on; the first commit calls none of its
 * members.
 */
public interface IAccDmrBiz {
}
