package com.zk.acc.biz;

/**
 * Trigger events of global linkages; the first commit calls none of its members.
 */
public interface IAccGlobalLinkageTriggerBiz {
}
