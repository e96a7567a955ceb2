package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDmrBiz;

import org.springframework.stereotype.Service;

/**
 * The device rules service the device rule query is given; it has no members.
 */
@Service
public class AccDmrBiz implements IAccDmrBiz {
}
