/*
 * Jackson bean of the employee's organization, holding its id, its name and the ids of the user's
 * roles.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The employee's organization and roles.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrganizationResult {
    private long orgId;
    private String orgName;
    /**
     * Its element type matches the body of UserService.getPermissions, which takes role ids.
     */
    private List<Long> roleIds;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public List<Long> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<Long> roleIds) {
        this.roleIds = roleIds;
    }
}
