package com.zk.vid.entity;

import java.io.Serializable;

/**
 * A video channel: one camera (or one input of a video recorder), with its name, channel number
 * and whether it is in use.
 */
public class VidChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name;

    private Short channelNo;

    private Boolean enabled;

    public VidChannel() {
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

    public Short getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(Short channelNo) {
        this.channelNo = channelNo;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
