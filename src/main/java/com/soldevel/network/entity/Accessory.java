/*
 * Jackson bean for one uploaded file, with its URL, name and size; keys it does not know are
 * ignored.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An uploaded file as the upload call answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Accessory {
    private String url;
    private String name;
    /**
     * A long that stays 0 when the answer lacks the key.
     */
    private long size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
