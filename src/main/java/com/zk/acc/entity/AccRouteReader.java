/*
 * Serializable bean that records one reader as a member of a route, holding only its own id and
 * that reader.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Reader that is part of a route.
 */
public class AccRouteReader implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Reader this route entry stands for.
     */
    private AccReader accReader;

    public AccRouteReader() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccReader getAccReader() {
        return accReader;
    }

    public void setAccReader(AccReader accReader) {
        this.accReader = accReader;
    }
}
