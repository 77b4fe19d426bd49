/*
 * Holds a user's account data as twelve strings: identifiers and names, two status values, three
 * balance figures (mleft, mfree, mfreeze), drawCardStatus, picUrl and userType. It is filled
 * either through the twelve-argument constructor or through the no-argument one plus setters, and
 * toString prints every field. The balances are text, so any arithmetic has to parse them first.
 * Nothing here checks their format or relates the three to each other. It is Serializable without
 * a declared serialVersionUID, so the JVM derives one from the fields.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: UserInfo <br>
 */
public class UserInfo implements Serializable {

    // userId
    private String userId;

    // userName
    private String userName;

    // 手机号
    private String loginFlag;

    // 真实姓名
    private String trueName;

    // 用户状态
    private String status;

    // vip
    private String vipStatus;

    // 可提现
    private String mleft;

    // 可消费
    private String mfree;

    // 已冻结
    private String mfreeze;

    // 是否绑卡
    private String drawCardStatus;

    // 用户头像
    private String picUrl;

    // userType
    private String userType;

    /**
     * Leaves all twelve fields null, so every getter returns null until its setter runs.
     */
    public UserInfo() {
        super();
    }

    /**
     * Parameters follow the field declaration order. All twelve are Strings, so swapping
     * neighbours such as mleft and mfree compiles and silently exchanges the balances.
     */
    public UserInfo(String userId, String userName, String loginFlag, String trueName, String status,
            String vipStatus, String mleft, String mfree, String mfreeze, String drawCardStatus, String picUrl,
            String userType) {
        super();
        this.userId = userId;
        this.userName = userName;
        this.loginFlag = loginFlag;
        this.trueName = trueName;
        this.status = status;
        this.vipStatus = vipStatus;
        this.mleft = mleft;
        this.mfree = mfree;
        this.mfreeze = mfreeze;
        this.drawCardStatus = drawCardStatus;
        this.picUrl = picUrl;
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * loginFlag is returned as stored; the field's own comment, not its name, describes what it
     * holds.
     */
    public String getLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(String loginFlag) {
        this.loginFlag = loginFlag;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    /**
     * mleft, mfree and mfreeze are stored and returned independently. Setting one never adjusts
     * another, so callers must keep them consistent.
     */
    public String getMleft() {
        return mleft;
    }

    public void setMleft(String mleft) {
        this.mleft = mleft;
    }

    public String getMfree() {
        return mfree;
    }

    public void setMfree(String mfree) {
        this.mfree = mfree;
    }

    public String getMfreeze() {
        return mfreeze;
    }

    public void setMfreeze(String mfreeze) {
        this.mfreeze = mfreeze;
    }

    /**
     * drawCardStatus is a String, not a boolean, so callers compare it by value with equals.
     */
    public String getDrawCardStatus() {
        return drawCardStatus;
    }

    public void setDrawCardStatus(String drawCardStatus) {
        this.drawCardStatus = drawCardStatus;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Prints all twelve fields in declaration order, and null fields appear as the text null.
        return "UserInfo [userId=" + userId + ", userName=" + userName + ", loginFlag=" + loginFlag + ", trueName="
                + trueName + ", status=" + status + ", vipStatus=" + vipStatus + ", mleft=" + mleft + ", mfree="
                + mfree + ", mfreeze=" + mfreeze + ", drawCardStatus=" + drawCardStatus + ", picUrl=" + picUrl
                + ", userType=" + userType + "]";
    }

}
