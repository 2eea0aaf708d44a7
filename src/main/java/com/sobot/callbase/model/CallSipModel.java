/*
 * Holds an agent number, a password and a server address as three strings with plain accessors.
 * Nothing here validates or formats them, and each stays null until set.
 */
package com.sobot.callbase.model;

public class CallSipModel {
    private String agentNumber;
    private String agentPwd;
    private String serverIP;

    public String getAgentNumber() {
        return agentNumber;
    }

    public void setAgentNumber(String agentNumber) {
        this.agentNumber = agentNumber;
    }

    public String getAgentPwd() {
        return agentPwd;
    }

    public void setAgentPwd(String agentPwd) {
        this.agentPwd = agentPwd;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }
}
