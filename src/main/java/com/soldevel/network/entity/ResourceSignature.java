/*
 * Jackson bean of the upload policy that ApiService.getResSignature answers for one file name. It
 * holds the object key, the policy, its signature, the access id, the upload host and a callback.
 * Keys it does not know are ignored.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Post policy of one upload: the form fields sent with the file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceSignature {
    /**
     * Each field stays null when the answer lacks its key.
     */
    private String key;
    private String policy;
    private String callback;
    private String signature;
    private String accessId;
    private String host;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    /**
     * The getters return the values as received; nothing here checks them or joins them.
     */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
