/*
 * Carries the fields of an agent login event: an int agent state, a reason code, an error code and
 * message, a return code and message, the other party, and attached data. All of them have plain
 * getters and setters.
 */
package com.sobot.callbase.model;

import java.util.Map;

public class SobotEventAgentLogin {
    /**
     * agentState is an int here, while SobotAgentStatusInfo keeps agentState as a String. Moving
     * the value between the two needs a conversion.
     */
    private int agentState;
    private String reasonCode;
    private String errorMessage;
    /**
     * errorCode with errorMessage and retCode with retMsg are separate pairs. Setting one pair
     * leaves the other as it was.
     */
    private String errorCode;
    private String retCode;
    private String retMsg;
    private String otherDN;
    /**
     * attachedData keeps the exact map reference that was passed to its setter.
     */
    private Map<String, String> attachedData;

    public int getAgentState() {
        return agentState;
    }

    public void setAgentState(int agentState) {
        this.agentState = agentState;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getOtherDN() {
        return otherDN;
    }

    public void setOtherDN(String otherDN) {
        this.otherDN = otherDN;
    }

    public Map<String, String> getAttachedData() {
        return attachedData;
    }

    public void setAttachedData(Map<String, String> attachedData) {
        this.attachedData = attachedData;
    }
}
