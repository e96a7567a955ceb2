package com.zk.base.entity;

import java.io.Serializable;

/**
 * A media file (e.g. a sound played on an event) kept under the media folder: its name,
 * path relative to that folder, suffix and size.
 */
public class BaseMediaFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name;

    private String path;

    private String suffix;

    private Long fileSize;

    public BaseMediaFile() {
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
