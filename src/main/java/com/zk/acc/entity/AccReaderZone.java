/*
 * Serializable bean linking one reader to the zone a passage leaves and the zone it enters.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Zone setting of a reader: passing the reader leads from accZoneFrom into accZoneTo.
 */
public class AccReaderZone implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccReader accReader;
    /**
     * Zone the person is in before passing accReader. This can be the outside zone, which has code
     * "1".
     */
    private AccZone accZoneFrom;
    /**
     * Zone the person is in after passing, for example a lobby zone entered from outside.
     */
    private AccZone accZoneTo;

    public AccReaderZone() {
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

    public AccZone getAccZoneFrom() {
        return accZoneFrom;
    }

    public void setAccZoneFrom(AccZone accZoneFrom) {
        this.accZoneFrom = accZoneFrom;
    }

    public AccZone getAccZoneTo() {
        return accZoneTo;
    }

    public void setAccZoneTo(AccZone accZoneTo) {
        this.accZoneTo = accZoneTo;
    }
}
