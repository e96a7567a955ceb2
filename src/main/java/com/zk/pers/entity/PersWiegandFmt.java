/*
 * Describes one Wiegand card format as a serializable bean: the bit count as a boxed Short, and
 * the site code, card layout and parity layout as strings. Id 1 is the automatic-matching format
 * named by PersConstUtil.AUTO_WG_FORMAT.
 */
package com.zk.pers.entity;

import java.io.Serializable;

/**
 * A Wiegand card format: name, bit count, site code, card format and parity format, and
 * whether it is one of the default formats sent to devices.
 */
public class PersWiegandFmt implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name;

    /**
     * Total bits of one Wiegand frame; boxed, so it is null until set.
     */
    private Short wiegandCount;

    private String siteCode;

    private String cardFmt;

    private String parityFmt;

    /**
     * Boxed Boolean: null means not set, which callers must tell apart from false before unboxing.
     */
    private Boolean isDefaultFmt;

    public PersWiegandFmt() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Short getWiegandCount() {
        return wiegandCount;
    }

    public void setWiegandCount(Short wiegandCount) {
        this.wiegandCount = wiegandCount;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getCardFmt() {
        return cardFmt;
    }

    public void setCardFmt(String cardFmt) {
        this.cardFmt = cardFmt;
    }

    public String getParityFmt() {
        return parityFmt;
    }

    public void setParityFmt(String parityFmt) {
        this.parityFmt = parityFmt;
    }

    public Boolean getIsDefaultFmt() {
        return isDefaultFmt;
    }

    public void setIsDefaultFmt(Boolean isDefaultFmt) {
        this.isDefaultFmt = isDefaultFmt;
    }
}
