/*
 * Carries the fields of one STOMP message as plain strings: its ID and content, an instance id and
 * a session id, two status-info strings, a client type and a return message. None of them is
 * parsed or checked here.
 */
package com.sobot.callbase.model;

public class CallStompMsgModel {
    private String stompMessageID;
    private String stompMessageContent;
    private String currentInstanceId;
    private String simpSessionId;
    /**
     * agentCallStatusInfo and agentStatusInfo are held as raw strings. This class does no parsing
     * of them into SobotAgentStatusInfo or into any other type.
     */
    private String agentCallStatusInfo;
    private String agentStatusInfo;
    /**
     * clientType is a free string, not an enum, so any value a caller sets is kept as given.
     */
    private String clientType;
    /**
     * retMsg has a getter and setter only and is null until set.
     */
    private String retMsg;

    public String getStompMessageID() {
        return stompMessageID;
    }

    public void setStompMessageID(String stompMessageID) {
        this.stompMessageID = stompMessageID;
    }

    public String getStompMessageContent() {
        return stompMessageContent;
    }

    public void setStompMessageContent(String stompMessageContent) {
        this.stompMessageContent = stompMessageContent;
    }

    public void setCurrentInstanceId(String currentInstanceId) {
        this.currentInstanceId = currentInstanceId;
    }

    public void setSimpSessionId(String simpSessionId) {
        this.simpSessionId = simpSessionId;
    }

    public String getAgentCallStatusInfo() {
        return agentCallStatusInfo;
    }

    public void setAgentCallStatusInfo(String agentCallStatusInfo) {
        this.agentCallStatusInfo = agentCallStatusInfo;
    }

    public String getAgentStatusInfo() {
        return agentStatusInfo;
    }

    public void setAgentStatusInfo(String agentStatusInfo) {
        this.agentStatusInfo = agentStatusInfo;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
