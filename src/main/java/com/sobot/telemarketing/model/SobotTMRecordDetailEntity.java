/*
 * A serializable call-record detail for one call: identifiers, the agent who handled it, the agent
 * and queue it was transferred from, numeric call classifications, billing figures, timestamps and
 * a last-agent flag. It holds values exactly as set and does no conversion or validation. Numeric
 * fields default to 0 and the flag to false, so an unset field cannot be told apart from a zero
 * value.
 */
package com.sobot.telemarketing.model;

import java.io.Serializable;

public class SobotTMRecordDetailEntity implements Serializable {
    //callId
    private String callID;

    //联系人id
    private String partyId;

    /**
     * These agent fields describe the agent on this record, while the from* fields below describe
     * where a transfer came from. Both groups stay null until set.
     */
    private String agentUUID;
    private String agentDN;
    private String gatewayNumber;
    private String agentName;
    private String agentID;
    //被叫号码
    private String DNIS;
    //开发平台ID
    private String platformId;
    //呼叫结束时最后接通坐席部门ID
    private String departmentId;
    //消耗费用部门
    private String chargeDepartmentId;
    //公司ID
    private String companyId;
    //转出坐席UUID
    private String fromAgentUUID;
    //转出坐席工号
    private String fromAgentID;
    //转出坐席姓名
    private String fromAgentName;
    //转出队列ID
    private String fromQueueID;
    //转出队列名称
    private String fromQueueName;
    //呼叫类型
    private int callType;
    //拨号方式
    private int dialType;
    //坐席类型
    private int agentType;
    //电话类型
    private int phoneType;
    //通话时长
    private int duration;
    //接通结果
    private int callResult;
    //挂机方向
    private int hangupDisposition;
    //早期媒体识别
    private String earlyDetectCause;
    //坐席角色
    private int agentRole;
    //号码类型
    private int numberType;
    //计费时长(秒)
    private int feeSeconds;
    //计费时长(分钟)
    private int feeMinutes;
    //开始时间
    private long startTime;
    //振铃时间
    private long alertTime;
    //应答时间
    private long answerTime;
    //转接时间
    private long bridgeTime;
    //结束时间
    private long endTime;
    //费用
    private double fee;
    //是否最后接通坐席标识
    private boolean lastAgentFlag;

    /**
     * The accessors below are plain get/set pairs. None of them derives one field from another, so
     * a caller must set every related field itself.
     */
    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getAgentUUID() {
        return agentUUID;
    }

    public void setAgentUUID(String agentUUID) {
        this.agentUUID = agentUUID;
    }

    public String getAgentDN() {
        return agentDN;
    }

    public void setAgentDN(String agentDN) {
        this.agentDN = agentDN;
    }

    public String getGatewayNumber() {
        return gatewayNumber;
    }

    public void setGatewayNumber(String gatewayNumber) {
        this.gatewayNumber = gatewayNumber;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    /**
     * The field keeps its upper-case name DNIS, so its accessors are getDNIS/setDNIS rather than a
     * camel-cased form.
     */
    public String getDNIS() {
        return DNIS;
    }

    public void setDNIS(String DNIS) {
        this.DNIS = DNIS;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getChargeDepartmentId() {
        return chargeDepartmentId;
    }

    public void setChargeDepartmentId(String chargeDepartmentId) {
        this.chargeDepartmentId = chargeDepartmentId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getFromAgentUUID() {
        return fromAgentUUID;
    }

    public void setFromAgentUUID(String fromAgentUUID) {
        this.fromAgentUUID = fromAgentUUID;
    }

    public String getFromAgentID() {
        return fromAgentID;
    }

    public void setFromAgentID(String fromAgentID) {
        this.fromAgentID = fromAgentID;
    }

    public String getFromAgentName() {
        return fromAgentName;
    }

    public void setFromAgentName(String fromAgentName) {
        this.fromAgentName = fromAgentName;
    }

    public String getFromQueueID() {
        return fromQueueID;
    }

    public void setFromQueueID(String fromQueueID) {
        this.fromQueueID = fromQueueID;
    }

    public String getFromQueueName() {
        return fromQueueName;
    }

    public void setFromQueueName(String fromQueueName) {
        this.fromQueueName = fromQueueName;
    }

    /**
     * Returns the raw int code as stored. This class maps no labels, and 0 is returned when it was
     * never set.
     */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getDialType() {
        return dialType;
    }

    public void setDialType(int dialType) {
        this.dialType = dialType;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Stored as given. Nothing here checks it against startTime/endTime or the fee fields.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCallResult() {
        return callResult;
    }

    public void setCallResult(int callResult) {
        this.callResult = callResult;
    }

    public int getHangupDisposition() {
        return hangupDisposition;
    }

    public void setHangupDisposition(int hangupDisposition) {
        this.hangupDisposition = hangupDisposition;
    }

    public String getEarlyDetectCause() {
        return earlyDetectCause;
    }

    public void setEarlyDetectCause(String earlyDetectCause) {
        this.earlyDetectCause = earlyDetectCause;
    }

    public int getAgentRole() {
        return agentRole;
    }

    public void setAgentRole(int agentRole) {
        this.agentRole = agentRole;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    /**
     * feeSeconds and feeMinutes are independent fields. Setting one does not update the other, so
     * a caller that sets 125 seconds must also set minutes itself if it is needed.
     */
    public int getFeeSeconds() {
        return feeSeconds;
    }

    public void setFeeSeconds(int feeSeconds) {
        this.feeSeconds = feeSeconds;
    }

    public int getFeeMinutes() {
        return feeMinutes;
    }

    public void setFeeMinutes(int feeMinutes) {
        this.feeMinutes = feeMinutes;
    }

    /**
     * The timestamps are longs taken as supplied. No ordering such as start ≤ alert ≤ answer ≤ end
     * is enforced, and unset ones read as 0.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public long getBridgeTime() {
        return bridgeTime;
    }

    public void setBridgeTime(long bridgeTime) {
        this.bridgeTime = bridgeTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Kept as a double, so summing many fees can show binary rounding in the last digits.
     */
    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    /**
     * Boolean getter uses the is-prefix, so bean-style mappers expose it as lastAgentFlag.
     */
    public boolean isLastAgentFlag() {
        return lastAgentFlag;
    }

    public void setLastAgentFlag(boolean lastAgentFlag) {
        this.lastAgentFlag = lastAgentFlag;
    }
}
