package com.zk.acc.biz;

/**
 * Trigger events of global linkages; it has no members.
 */
public interface IAccGlobalLinkageTriggerBiz {
}
