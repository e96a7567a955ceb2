/*
 * Entity that places one item on a map. It refers to its BaseMap directly, but to the placed item
 * only through the entityType and entityId pair. That pair is not a reference, so resolving it to
 * a real object is left to the code that reads it.
 */
package com.zk.base.entity;

import java.io.Serializable;

/**
 * The place of one entity (door, video channel...) on an electronic map: its type (simple
 * class name), id and position.
 */
public class BaseMapPos implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private BaseMap baseMap;

    /**
     * Must be read together with entityId, since ids of different types can overlap. Nothing here
     * stops two positions naming the same pair on one map.
     */
    private String entityType;

    private Integer entityId;

    /**
     * The left coordinate, top coordinate and width are nullable Doubles. This class does not fix
     * their unit or origin.
     */
    private Double leftX;

    private Double topY;

    private Double width;

    public BaseMapPos() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BaseMap getBaseMap() {
        return baseMap;
    }

    public void setBaseMap(BaseMap baseMap) {
        this.baseMap = baseMap;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public Double getLeftX() {
        return leftX;
    }

    public void setLeftX(Double leftX) {
        this.leftX = leftX;
    }

    public Double getTopY() {
        return topY;
    }

    public void setTopY(Double topY) {
        this.topY = topY;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }
}
