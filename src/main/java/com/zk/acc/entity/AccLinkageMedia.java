/*
 * Describes one media action of a device linkage, as a type code and a content string. It points
 * back to its linkage; assigning that does not add it to the linkage's media set.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Media action of a linkage: mediaType 1 mails mediaContent (an address).
 */
public class AccLinkageMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccLinkage linkage;
    /**
     * Only type 1 is described; for other codes the meaning of mediaContent is not defined here.
     */
    private Short mediaType;
    private String mediaContent;

    public AccLinkageMedia() {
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

    public Short getMediaType() {
        return mediaType;
    }

    public void setMediaType(Short mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    public void setMediaContent(String mediaContent) {
        this.mediaContent = mediaContent;
    }
}
