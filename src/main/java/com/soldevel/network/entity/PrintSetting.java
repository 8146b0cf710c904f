/*
 * Jackson bean of one receipt footer line, holding its text and an enable flag;
 * PrintSettingResult.value holds a JSON array of these.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One footer line of a printed receipt.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintSetting {
    private String content;
    /**
     * false when the key is absent.
     */
    private boolean enable;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
