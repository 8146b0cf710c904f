package com.soldevel.network.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;

/**
 * The one ObjectMapper of the app and JSON helpers over it; the helpers return null instead of
 * throwing.
 */
public class JacksonEngine {

    private static final ObjectMapper OBJECT_MAPPER = createObjectMapper();

    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown keys are ignored for every type, not only those marked @JsonIgnoreProperties.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Objects with no properties are written as {} instead of throwing.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Reading binds a key to a field of that name as well as to a setter: a private field
        // isLogout with setLogout() takes "isLogout". Writing still goes through the getters only.
        mapper.setConfig(mapper.getDeserializationConfig().with(new JacksonAnnotationIntrospector() {
            @Override
            public VisibilityChecker<?> findAutoDetectVisibility(AnnotatedClass ac, VisibilityChecker<?> checker) {
                return super.findAutoDetectVisibility(ac, checker).withFieldVisibility(JsonAutoDetect.Visibility.ANY);
            }
        }));
        return mapper;
    }

    /**
     * Shared by every caller, so changing its configuration changes all parsing and writing.
     */
    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null and empty input give null without calling the mapper; the JSON literal null also
        // gives null.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> typeReference) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, typeReference);
        } catch (Exception e) {
            return null;
        }
    }

    /** JSON of the object, or null for null or an object that cannot be written. */
    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }
}
