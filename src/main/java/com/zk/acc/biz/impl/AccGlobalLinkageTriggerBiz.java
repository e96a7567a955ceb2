package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccGlobalLinkageTriggerBiz;

import org.springframework.stereotype.Service;

/**
 * The global linkage trigger service the event type service is given; it has no members.
 */
@Service
public class AccGlobalLinkageTriggerBiz implements IAccGlobalLinkageTriggerBiz {
}
