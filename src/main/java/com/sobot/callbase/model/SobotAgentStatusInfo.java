/*
 * Holds an agent's work status, agent state, phone type and reason code as four strings.
 */
package com.sobot.callbase.model;

public class SobotAgentStatusInfo {
    /**
     * workStatus has only a getter, while the other three can also be set. All four are null until
     * filled.
     */
    private String workStatus;
    private String agentState;
    private String phoneType;
    private String reasonCode;

    public String getWorkStatus() {
        return workStatus;
    }

    public String getAgentState() {
        return agentState;
    }

    public void setAgentState(String agentState) {
        this.agentState = agentState;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }
}
