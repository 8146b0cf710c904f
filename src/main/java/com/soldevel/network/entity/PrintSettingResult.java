package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Print settings; value is a JSON array of {@link PrintSetting}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintSettingResult {
    /**
     * A JSON string that needs a second parse, e.g. JacksonEngine.fromJson with a TypeReference of
     * List<PrintSetting>.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
