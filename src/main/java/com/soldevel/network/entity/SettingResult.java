package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's settings: every key the server sends is kept and written back as it came.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingResult {
    // transient: not a property of its own, so a key named "values" goes to the map too
    private final transient Map<String, Object> values = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        // The live map is returned, so changes made through it are what gets written back, in
        // insertion order.
        return values;
    }

    @JsonAnySetter
    public void setValue(String key, Object value) {
        // A repeated key keeps its latest value at its first position, since LinkedHashMap keeps
        // insertion order.
        values.put(key, value);
    }
}
