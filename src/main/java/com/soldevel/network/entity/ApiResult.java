package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of every API answer: {"code":0,"msg":"ok","data":...}; code 0 is success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResult<T> {
    /**
     * A missing code reads as 0, which counts as success.
     */
    public int code;
    public String msg;
    public T data;
}
