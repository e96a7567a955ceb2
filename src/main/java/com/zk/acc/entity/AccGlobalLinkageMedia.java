/*
 * Describes one media action of a global linkage. The meaning of mediaContent depends on
 * mediaType. A four-argument constructor builds an action with id left null.
 */
package com.zk.acc.entity;

import com.zk.base.entity.BaseMediaFile;

import java.io.Serializable;

/**
 * Media action of a global linkage: mediaType 1 mails mediaContent (an address), type 3 plays the
 * audio file mediaContent (a path) of baseMediaFile.
 */
public class AccGlobalLinkageMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccGlobalLinkage globalLinkage;
    /**
     * For type 1 this holds a mail address and for type 3 a file path; for other codes its meaning
     * is not defined here.
     */
    private String mediaContent;
    private Short mediaType;
    /**
     * Null is accepted for action types that play no file, such as mail.
     */
    private BaseMediaFile baseMediaFile;

    public AccGlobalLinkageMedia() {
    }

    /**
     * Does not add the new action to globalLinkage's media set; the caller does that.
     */
    public AccGlobalLinkageMedia(AccGlobalLinkage globalLinkage, String mediaContent, Short mediaType, BaseMediaFile baseMediaFile) {
        this.globalLinkage = globalLinkage;
        this.mediaContent = mediaContent;
        this.mediaType = mediaType;
        this.baseMediaFile = baseMediaFile;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccGlobalLinkage getGlobalLinkage() {
        return globalLinkage;
    }

    public void setGlobalLinkage(AccGlobalLinkage globalLinkage) {
        this.globalLinkage = globalLinkage;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    public void setMediaContent(String mediaContent) {
        this.mediaContent = mediaContent;
    }

    public Short getMediaType() {
        return mediaType;
    }

    public void setMediaType(Short mediaType) {
        this.mediaType = mediaType;
    }

    public BaseMediaFile getBaseMediaFile() {
        return baseMediaFile;
    }

    public void setBaseMediaFile(BaseMediaFile baseMediaFile) {
        this.baseMediaFile = baseMediaFile;
    }
}
