/*
 * Serializable bean that stores one named parameter of a reader as text, with only getters and
 * setters.
 */
package com.zk.acc.entity;

import java.io.Serializable;

/**
 * Parameter (option) of a reader as name/value pair.
 */
public class AccReaderOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private AccReader reader;
    private String name;
    /**
     * The value is kept as a string whatever its kind, so callers convert it themselves, for
     * example "3" to the number 3.
     */
    private String value;
    /**
     * Short code stored next to name and value; this class gives it no meaning.
     */
    private Short type;

    public AccReaderOption() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AccReader getReader() {
        return reader;
    }

    public void setReader(AccReader reader) {
        this.reader = reader;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }
}
