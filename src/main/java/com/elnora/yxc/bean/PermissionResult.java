package com.elnora.yxc.bean;

/**
 * Result of a permission request made for the page, sent to it as JSON.
 */
public class PermissionResult {
    private boolean isGranted;
    private String name;

    /**
     * No getters; the values are only set through this constructor.
     */
    public PermissionResult(boolean isGranted, String name) {
        this.isGranted = isGranted;
        this.name = name;
    }
}
