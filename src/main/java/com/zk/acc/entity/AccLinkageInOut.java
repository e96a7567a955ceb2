/*
 * Links one input point to one output point within a linkage, using a type-name string plus an id
 * on each side rather than entity references. An action code and a duration say what the output
 * does. The class performs no lookups or checks.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Input/output pair of a linkage. inputType and outputType are simple entity class names
 * (AccDoor, AccAuxIn, AccAuxOut); actionType and actionTime say what the output does and how long.
 */
public class AccLinkageInOut implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccLinkage linkage;
    /**
     * The type string and inputId are read together; for example, "AccDoor" with inputId 3 means
     * the door whose id is 3, and nothing here confirms that row exists.
     */
    private String inputType;
    private Integer inputId;
    /**
     * Output side uses the same type-name and id scheme as the input side.
     */
    private String outputType;
    private Integer outputId;
    private Short actionType;
    /**
     * A Short, so the largest duration it can hold is 32767; the unit and the action codes are not
     * defined in this class.
     */
    private Short actionTime;

    public AccLinkageInOut() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccLinkage getLinkage() {
        return linkage;
    }

    public void setLinkage(AccLinkage linkage) {
        this.linkage = linkage;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public Integer getInputId() {
        return inputId;
    }

    public void setInputId(Integer inputId) {
        this.inputId = inputId;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public Integer getOutputId() {
        return outputId;
    }

    public void setOutputId(Integer outputId) {
        this.outputId = outputId;
    }

    public Short getActionType() {
        return actionType;
    }

    public void setActionType(Short actionType) {
        this.actionType = actionType;
    }

    public Short getActionTime() {
        return actionTime;
    }

    public void setActionTime(Short actionTime) {
        this.actionTime = actionTime;
    }
}
