/*
 * Value object for the main record of one call: recording URL, duration and start time,
 * leave-message traces, the number shown, province and city, gateway number and nick, the owning
 * agent's name and id, the call id, a source code, and integer call type, result and source type.
 * Each method reads or writes one field, with no conversion or check. It is the element type of
 * the main list in CallDetailEntity.
 */
package com.sobot.callbase.model.callinfo;
import java.util.List;

public class CallMainCDRInfo {
    private String recordUrl;
    private long duration;
    private long startTime;
    /**
     * Has no setter here, and the getter hands out the held list itself, so changes made through
     * it alter this record. The list can be null, so callers must check before iterating.
     */
    private List<CallLeaveMessageTrace> leaveMessageTraces;
    private String screenNumber;
    private String areaProvince;
    private String areaCity;
    private String gatewayNumber;
    /**
     * The gateway nick, agent name and id, source code and source type are read-only here. The
     * number, area, call id, type and result fields have setters.
     */
    private String gatewayNumberNick;
    private String belongAgentName;
    private String belongAgentID;
    private String callID;
    private String sourceCode;
    private int callType;
    private int callResult;
    private int sourceType;

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<CallLeaveMessageTrace> getLeaveMessageTraces() {
        return leaveMessageTraces;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    public void setScreenNumber(String screenNumber) {
        this.screenNumber = screenNumber;
    }

    public String getAreaProvince() {
        return areaProvince;
    }

    public void setAreaProvince(String areaProvince) {
        this.areaProvince = areaProvince;
    }

    public String getAreaCity() {
        return areaCity;
    }

    public void setAreaCity(String areaCity) {
        this.areaCity = areaCity;
    }

    public String getGatewayNumber() {
        return gatewayNumber;
    }

    public void setGatewayNumber(String gatewayNumber) {
        this.gatewayNumber = gatewayNumber;
    }

    public String getGatewayNumberNick() {
        return gatewayNumberNick;
    }

    public String getBelongAgentName() {
        return belongAgentName;
    }

    public String getBelongAgentID() {
        return belongAgentID;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallResult() {
        return callResult;
    }

    public void setCallResult(int callResult) {
        this.callResult = callResult;
    }

    public int getSourceType() {
        return sourceType;
    }
}
