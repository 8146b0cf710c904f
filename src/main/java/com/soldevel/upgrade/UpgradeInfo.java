package com.soldevel.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A newer app version offered by the upgrade server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeInfo {
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public String description;
}
