/*
 * Holds one call event: attached key-value data, a call type and ID, the other and third party
 * with their roles, an error code, a wrap-up duration and a bridge time. It does no checks.
 */
package com.sobot.callbase.model;

import java.util.Map;

public class SobotCallEvent {
    /**
     * The setter stores the map reference it is given, and the getter returns that same map. It is
     * null until set.
     */
    private Map<String, String> attachedData;
    private String callType;
    private String callID;
    private String otherDN;
    /**
     * otherDNRole, thirdDN, thirdDNRole and bridgeUepoch have getters but no setters in this
     * class.
     */
    private String otherDNRole;
    private String thirdDN;
    private String thirdDNRole;
    private String errorCode;
    /**
     * wrapUpDuration is an int and bridgeUepoch is a long; both default to 0.
     */
    private int wrapUpDuration;
    private long bridgeUepoch;

    public Map<String, String> getAttachedData() {
        return attachedData;
    }

    public void setAttachedData(Map<String, String> attachedData) {
        this.attachedData = attachedData;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getOtherDN() {
        return otherDN;
    }

    public void setOtherDN(String otherDN) {
        this.otherDN = otherDN;
    }

    public String getOtherDNRole() {
        return otherDNRole;
    }

    public String getThirdDN() {
        return thirdDN;
    }

    public String getThirdDNRole() {
        return thirdDNRole;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getWrapUpDuration() {
        return wrapUpDuration;
    }

    public void setWrapUpDuration(int wrapUpDuration) {
        this.wrapUpDuration = wrapUpDuration;
    }

    public long getBridgeUepoch() {
        return bridgeUepoch;
    }
}
