/*
 * Persistent holder of one card row with plain accessors; the card services query it by person,
 * type and state.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A card issued to a person: card number, type (0 main card, 1 secondary card) and state
 * (1 valid, 3 lost).
 */
public class PersCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /**
     * Returned as plain text by the lost-card lookup.
     */
    private String cardNo;

    /**
     * The card service sorts on this field in ascending order, so a main card (0) comes before a
     * secondary one (1).
     */
    private Short cardType;

    /**
     * Only cards in the valid state count as a person's main or current card; lost-card lookups
     * select by the state passed in.
     */
    private Short cardState;

    private Timestamp issueTime;

    private PersPerson person;

    public PersCard() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Short getCardType() {
        return cardType;
    }

    public void setCardType(Short cardType) {
        this.cardType = cardType;
    }

    public Short getCardState() {
        return cardState;
    }

    public void setCardState(Short cardState) {
        this.cardState = cardState;
    }

    public Timestamp getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(Timestamp issueTime) {
        this.issueTime = issueTime;
    }

    public PersPerson getPerson() {
        return person;
    }

    public void setPerson(PersPerson person) {
        this.person = person;
    }
}
