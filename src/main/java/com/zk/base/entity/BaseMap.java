/*
 * Entity of an electronic map: a name, the path of its image, integer width and height, the area
 * it belongs to, and the positions placed on it. Each BaseMapPos also points back to its map
 * through its own baseMap field. Setting one side of that link does not update the other, so
 * callers must set both.
 */
package com.zk.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An electronic map: a background image on which doors and video channels are placed.
 */
public class BaseMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name;

    private String mapPath;

    private Integer width;

    private Integer height;

    /**
     * Owning area, a node of the BaseArea tree; it is null until set.
     */
    private BaseArea baseArea;

    /**
     * Starts as an empty list, so a new map never returns null here. setMapPosList can still
     * replace it with null.
     */
    private List<BaseMapPos> mapPosList = new ArrayList<BaseMapPos>();

    public BaseMap() {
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

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public BaseArea getBaseArea() {
        return baseArea;
    }

    public void setBaseArea(BaseArea baseArea) {
        this.baseArea = baseArea;
    }

    public List<BaseMapPos> getMapPosList() {
        return mapPosList;
    }

    public void setMapPosList(List<BaseMapPos> mapPosList) {
        this.mapPosList = mapPosList;
    }
}
