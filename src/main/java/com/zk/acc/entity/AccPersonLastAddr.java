package com.zk.acc.entity;

import com.zk.bll.entity.Transaction;

import java.io.Serializable;

/**
 * Last place a person was seen: the latest event record of each person, with the columns of an
 * event record.
 */
public class AccPersonLastAddr extends Transaction implements Serializable {
    private static final long serialVersionUID = 1L;

    public AccPersonLastAddr() {
    }
}
