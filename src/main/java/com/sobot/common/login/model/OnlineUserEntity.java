/*
 * A read-only bean for an agent's online state. Its sixteen fields each have a getter, but no
 * setter or constructor assigns them. Values can therefore arrive only by reflective filling, such
 * as a JSON parser, and any field left unset reads as 0 or null.
 */
package com.sobot.common.login.model;

/**
 * 管理员在线状态（appEnter 接口的 data）
 */
public class OnlineUserEntity {
    /**
     * Every field except statusCode has the same name and type as a SobotServiceInfoModel field,
     * and that class has a setter for each one, so values can be copied across one setter at a
     * time.
     */
    private String pu;
    private String puid;
    private String wslinkDefault;
    private int imFlag;
    private String kbVersion;
    private String robotVersion;
    private String onlineVersion;
    /**
     * status and statusCode are separate ints; neither is derived from the other.
     */
    private int status;
    private int statusCode;
    private int fuseWork;
    private String wslinkBak;
    private int topFlag;
    private int transferAuditFlag;
    private int sortFlag;
    private int defaultAppLoginStatus;
    private int readFlag;

    public String getPu() {
        return pu;
    }

    public String getPuid() {
        return puid;
    }

    public String getWslinkDefault() {
        return wslinkDefault;
    }

    /**
     * Returns the raw int; this class has no isImFlag-style boolean view.
     */
    public int getImFlag() {
        return imFlag;
    }

    public String getKbVersion() {
        return kbVersion;
    }

    public String getRobotVersion() {
        return robotVersion;
    }

    public String getOnlineVersion() {
        return onlineVersion;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getFuseWork() {
        return fuseWork;
    }

    public String getWslinkBak() {
        return wslinkBak;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public int getTransferAuditFlag() {
        return transferAuditFlag;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public int getDefaultAppLoginStatus() {
        return defaultAppLoginStatus;
    }

    public int getReadFlag() {
        return readFlag;
    }
}
