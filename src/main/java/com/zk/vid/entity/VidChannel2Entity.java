package com.zk.vid.entity;

import java.io.Serializable;

/**
 * Binding of a video channel to an entity of another module (a device, reader, aux input...),
 * named by its simple class name and id: events of the entity trigger the channel.
 */
public class VidChannel2Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private VidChannel vidChannel;

    private String entityClassName;

    private Integer entityId;

    public VidChannel2Entity() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public VidChannel getVidChannel() {
        return vidChannel;
    }

    public void setVidChannel(VidChannel vidChannel) {
        this.vidChannel = vidChannel;
    }

    public String getEntityClassName() {
        return entityClassName;
    }

    public void setEntityClassName(String entityClassName) {
        this.entityClassName = entityClassName;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }
}
