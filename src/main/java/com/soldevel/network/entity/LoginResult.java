/*
 * Jackson bean of the logged-in account, filled from the login calls' data and written back
 * through its getters. Keys it does not know are ignored. Keys that are absent keep the Java
 * defaults of false, 0 or null.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in account, as the login calls answer it and as it is kept in MMKV "loginResult".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResult {
    private boolean login;
    /**
     * This is the token that UserService and ApiService calls take as their Authorization header
     * value. It is null when the answer has no such key.
     */
    private String jwtToken;
    private int userType;
    /**
     * The getter isIsPassPortAccount and setter setIsPassPortAccount both map, by bean naming, to
     * the property isPassPortAccount. That matches this field, so the JSON key keeps the "is"
     * prefix when read and when written.
     */
    private boolean isPassPortAccount;
    private boolean hasMoreAccount;
    private boolean orderService;
    private boolean experience;
    private String userName;
    private String phone;
    private int dbid;
    private String serviceProductCode;
    private String sourceFrom;

    /**
     * The property is named "login" from isLogin/setLogin; false unless the answer sets it.
     */
    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isIsPassPortAccount() {
        return isPassPortAccount;
    }

    public void setIsPassPortAccount(boolean isPassPortAccount) {
        this.isPassPortAccount = isPassPortAccount;
    }

    public boolean isHasMoreAccount() {
        return hasMoreAccount;
    }

    public void setHasMoreAccount(boolean hasMoreAccount) {
        this.hasMoreAccount = hasMoreAccount;
    }

    public boolean isOrderService() {
        return orderService;
    }

    public void setOrderService(boolean orderService) {
        this.orderService = orderService;
    }

    public boolean isExperience() {
        return experience;
    }

    public void setExperience(boolean experience) {
        this.experience = experience;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public String getServiceProductCode() {
        return serviceProductCode;
    }

    public void setServiceProductCode(String serviceProductCode) {
        this.serviceProductCode = serviceProductCode;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }
}
