/*
 * Value object for one party's part of a call: dial type, start time, agent name, duration and
 * call result. Each field has a plain getter and setter with no checks. It is the element type of
 * the party list in CallDetailEntity.
 */
package com.sobot.callbase.model.callinfo;

public class CallPartyCDRInfo {
    private int dialType;
    private long startTime;
    private String agentName;
    private long duration;
    private int callResult;

    public int getDialType() {
        return dialType;
    }

    public void setDialType(int dialType) {
        this.dialType = dialType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getCallResult() {
        return callResult;
    }

    public void setCallResult(int callResult) {
        this.callResult = callResult;
    }
}
