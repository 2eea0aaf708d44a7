/*
 * A mutable bean for the current agent's profile, company, session token, versions, region and
 * feature flags; isImFlag is its only derived value. Fields start at Java defaults, so an unset
 * int reads 0 and an unset String or List reads null. Most fields have both accessors, but a few
 * have only a setter or only a getter, which decides how outside code can reach them.
 */
package com.sobot.common.login.model;

import java.util.List;

/**
 * 当前客服的基本配置信息（queryAppAgentMenus 接口的 item，也存入数据库）
 */
public class SobotServiceInfoModel {
    private String serviceNick;
    /**
     * Stored exactly as set; no range is enforced, so 0 or a negative count passes through.
     */
    private int maxAccept;
    private String faceImg;
    private String companyName;
    private String pu;
    private String puid;
    /**
     * setToken stores whatever it is given, including null, with no format check.
     */
    private String token;
    /**
     * cusRoleName and cusRoleId are set separately; nothing here checks that the name matches the
     * id.
     */
    private String cusRoleName;
    private String centerNumber;
    /**
     * accountStatus is a String while status is an int; each is set on its own, and neither is
     * derived from the other.
     */
    private String accountStatus;
    /**
     * Kept as the raw int from setImFlag; read it through isImFlag.
     */
    private int imFlag;
    private int cusRoleId;
    private int status;
    private int topFlag;
    private int sortFlag;
    private int fuseWork;
    /**
     * callV6Flag and callV1Flag are raw ints with no boolean view, so callers compare the values
     * themselves; when unset they read 0.
     */
    private int callV6Flag;
    private int callV1Flag;
    private int transferAuditFlag;
    /**
     * kbVersion, robotVersion and onlineVersion are held as Strings, and this class does no
     * parsing of them.
     */
    private String kbVersion;
    private String robotVersion;
    private String onlineVersion;
    private String companyId;
    /**
     * A plain long set by setLogin_time; this class fixes no unit or epoch for it.
     */
    private long login_time;
    private String loginAccount;
    private String loginPwd;
    private String wslinkDefault;
    /**
     * wslinkBak, defaultAppLoginStatus and readFlag have setters but no getters here.
     * OnlineUserEntity exposes getters for fields with the same names and types.
     */
    private String wslinkBak;
    private int defaultAppLoginStatus;
    private int readFlag;
    private String serviceId;
    private String serviceNo;
    private String serviceName;
    private String serviceWorkbenchLang;
    /**
     * Per SobotPermissionApi, the value 0 selects the role-based permission checks; this class
     * only stores the int.
     */
    private int newBossSwitch;
    /**
     * region is a plain int; no mapping to a place or a timezone is made here.
     */
    private int region;
    /**
     * timezone and timezoneId are set independently; nothing here keeps them consistent.
     */
    private String timezone;
    private String timezoneId;
    /**
     * Held as a String, so leading zeros or a leading plus sign are kept as given.
     */
    private String phoneNo;
    /**
     * setGlobalPermissions keeps the list it is passed, and the getter returns that same list, so
     * a change made through either reference shows in both.
     */
    private List<String> globalPermissions;
    /**
     * Has a getter but no setter or constructor here, so it stays null unless it is filled
     * reflectively, for example by a JSON parser; check for null before iterating.
     */
    private List<ServiceFunctionVoModel> functionStr;
    /**
     * Can only be read, like functionStr, and stays false until filled reflectively.
     */
    private boolean hideFlag;

    public String getServiceNick() {
        return serviceNick;
    }

    public void setServiceNick(String serviceNick) {
        this.serviceNick = serviceNick;
    }

    public int getMaxAccept() {
        return maxAccept;
    }

    public void setMaxAccept(int maxAccept) {
        this.maxAccept = maxAccept;
    }

    public String getFaceImg() {
        return faceImg;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPu() {
        return pu;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCusRoleName() {
        return cusRoleName;
    }

    public void setCusRoleName(String cusRoleName) {
        this.cusRoleName = cusRoleName;
    }

    public String getCenterNumber() {
        return centerNumber;
    }

    public void setCenterNumber(String centerNumber) {
        this.centerNumber = centerNumber;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    /**
     * True only when imFlag is 1; the values 0, 2 and -1 all read as false.
     */
    public boolean isImFlag() {
        return imFlag == 1;
    }

    public void setImFlag(int imFlag) {
        this.imFlag = imFlag;
    }

    public int getCusRoleId() {
        return cusRoleId;
    }

    public void setCusRoleId(int cusRoleId) {
        this.cusRoleId = cusRoleId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }

    public int getFuseWork() {
        return fuseWork;
    }

    public void setFuseWork(int fuseWork) {
        this.fuseWork = fuseWork;
    }

    public int getCallV6Flag() {
        return callV6Flag;
    }

    public void setCallV6Flag(int callV6Flag) {
        this.callV6Flag = callV6Flag;
    }

    public int getCallV1Flag() {
        return callV1Flag;
    }

    public void setCallV1Flag(int callV1Flag) {
        this.callV1Flag = callV1Flag;
    }

    public int getTransferAuditFlag() {
        return transferAuditFlag;
    }

    public void setTransferAuditFlag(int transferAuditFlag) {
        this.transferAuditFlag = transferAuditFlag;
    }

    public String getKbVersion() {
        return kbVersion;
    }

    public void setKbVersion(String kbVersion) {
        this.kbVersion = kbVersion;
    }

    public String getRobotVersion() {
        return robotVersion;
    }

    public void setRobotVersion(String robotVersion) {
        this.robotVersion = robotVersion;
    }

    public String getOnlineVersion() {
        return onlineVersion;
    }

    public void setOnlineVersion(String onlineVersion) {
        this.onlineVersion = onlineVersion;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getWslinkDefault() {
        return wslinkDefault;
    }

    public void setWslinkDefault(String wslinkDefault) {
        this.wslinkDefault = wslinkDefault;
    }

    public void setWslinkBak(String wslinkBak) {
        this.wslinkBak = wslinkBak;
    }

    public void setDefaultAppLoginStatus(int defaultAppLoginStatus) {
        this.defaultAppLoginStatus = defaultAppLoginStatus;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceWorkbenchLang() {
        return serviceWorkbenchLang;
    }

    public void setServiceWorkbenchLang(String serviceWorkbenchLang) {
        this.serviceWorkbenchLang = serviceWorkbenchLang;
    }

    public int getNewBossSwitch() {
        return newBossSwitch;
    }

    public void setNewBossSwitch(int newBossSwitch) {
        this.newBossSwitch = newBossSwitch;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public List<String> getGlobalPermissions() {
        return globalPermissions;
    }

    public void setGlobalPermissions(List<String> globalPermissions) {
        this.globalPermissions = globalPermissions;
    }

    public List<ServiceFunctionVoModel> getFunctionStr() {
        return functionStr;
    }

    public boolean isHideFlag() {
        return hideFlag;
    }
}
