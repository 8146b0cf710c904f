package com.elnora.yxc.bean;

/**
 * State of a setting after the user returns from its settings page, sent to the page as JSON.
 */
public class SettingPageResult {
    private boolean isGranted;
    private String settingName;

    /**
     * No getters; the values are only set through this constructor.
     */
    public SettingPageResult(boolean isGranted, String settingName) {
        this.isGranted = isGranted;
        this.settingName = settingName;
    }
}
