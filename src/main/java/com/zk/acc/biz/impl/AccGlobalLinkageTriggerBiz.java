package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccGlobalLinkageTriggerBiz;

import org.springframework.stereotype.Service;

/**
 * The global linkage trigger service the event type service is given; it offers nothing the
 * first commit calls.
 */
@Service
public class AccGlobalLinkageTriggerBiz implements IAccGlobalLinkageTriggerBiz {
}
