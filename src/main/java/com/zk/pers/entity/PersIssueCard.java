/*
 * Records one issuing of a card as a serializable bean. The holder's pin and names sit beside the
 * card number as plain strings, with no link to a person object, along with the card state, the
 * issue and change times and the operator.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A card issue record: who got which card, when, its state and the operator.
 */
public class PersIssueCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String pin;

    private String name;

    private String lastName;

    private String cardNo;

    /**
     * Boxed Short, so null means no state is stored; PersConstUtil.CARD_STATE_VALID (1) is the
     * valid state.
     */
    private Short cardState;

    private Timestamp issueTime;

    /**
     * A separate field from issueTime; setting one leaves the other as it was.
     */
    private Timestamp changeTime;

    /**
     * Who did the issuing, kept as free text rather than as a reference to a user object.
     */
    private String operator;

    public PersIssueCard() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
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

    public Timestamp getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(Timestamp changeTime) {
        this.changeTime = changeTime;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
