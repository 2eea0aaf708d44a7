/*
 * Holds the state of one call as plain mutable fields: customer identity and numbers, three
 * running durations, status codes, the last STOMP message, audio toggles, call and task
 * identifiers, and a list of task records. Every field is private, with one getter and one setter
 * that read or write it directly, with no checks, conversions or derived values. Fields that are
 * never set keep Java defaults: null for the strings and the list, 0 for the numbers, and false
 * for the flags.
 */
package com.sobot.callbase.model;

import java.util.ArrayList;

/**
 * No field is tied to another. Setting callId, for example, leaves recordId, campaignId and the
 * durations as they were, so code that reuses one instance for a new call must reset each field
 * itself.
 */
public class CallCurrentStatusModel {
    private String customerAddress;
    private String customerId;
    private String customerNick;
    /**
     * The field and both of its accessors use the spelling incomimgJsep, so a mapper that binds by
     * name would stop filling it if the field were renamed.
     */
    private String incomimgJsep;
    private String customerPhone;
    private String privacyNumber;
    /**
     * The leading underscore carries into the accessor names get_otherAgentName and
     * set_otherAgentName.
     */
    private String _otherAgentName;
    /**
     * The three durations are independent longs, and no unit is fixed here. Each starts at 0 and
     * changes only through its own setter; nothing in this class increments them.
     */
    private long currentCallDuration;
    private long currentUserDuration;
    private long currentThirdDuration;
    /**
     * currentStatus and status are two separate ints, so writing one never changes the other.
     */
    private int currentStatus;
    /**
     * The message ID and content are set separately. If only one setter is called, the model can
     * pair an ID from one message with content from another.
     */
    private String stompMessageID;
    private String stompMessageContent;
    private int inComingcallType;
    /**
     * speakerphoneOn, holdOn and muteOn only record a flag. Their setters just assign the field
     * and touch no audio device.
     */
    private boolean speakerphoneOn;
    private boolean holdOn;
    private boolean muteOn;
    private String callId;
    private String callType;
    private String recordId;
    private String campaignId;
    /**
     * dialCount starts at 0 and changes only when set.
     */
    private int dialCount;
    private int status;
    private int taskFromType;
    private String contactName;
    /**
     * The setter keeps the list reference it is given, and the getter returns that same list.
     * Adding to the returned list therefore changes the model's list. It stays null until set.
     */
    private ArrayList<CallTaskDetailsModel> taskRecordList;

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerNick() {
        return customerNick;
    }

    public void setCustomerNick(String customerNick) {
        this.customerNick = customerNick;
    }

    public String getIncomimgJsep() {
        return incomimgJsep;
    }

    public void setIncomimgJsep(String incomimgJsep) {
        this.incomimgJsep = incomimgJsep;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getPrivacyNumber() {
        return privacyNumber;
    }

    public void setPrivacyNumber(String privacyNumber) {
        this.privacyNumber = privacyNumber;
    }

    public String get_otherAgentName() {
        return _otherAgentName;
    }

    public void set_otherAgentName(String _otherAgentName) {
        this._otherAgentName = _otherAgentName;
    }

    public long getCurrentCallDuration() {
        return currentCallDuration;
    }

    public void setCurrentCallDuration(long currentCallDuration) {
        this.currentCallDuration = currentCallDuration;
    }

    public long getCurrentUserDuration() {
        return currentUserDuration;
    }

    public void setCurrentUserDuration(long currentUserDuration) {
        this.currentUserDuration = currentUserDuration;
    }

    public long getCurrentThirdDuration() {
        return currentThirdDuration;
    }

    public void setCurrentThirdDuration(long currentThirdDuration) {
        this.currentThirdDuration = currentThirdDuration;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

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

    public int getInComingcallType() {
        return inComingcallType;
    }

    public void setInComingcallType(int inComingcallType) {
        this.inComingcallType = inComingcallType;
    }

    public boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        this.speakerphoneOn = speakerphoneOn;
    }

    public boolean isHoldOn() {
        return holdOn;
    }

    public void setHoldOn(boolean holdOn) {
        this.holdOn = holdOn;
    }

    public boolean isMuteOn() {
        return muteOn;
    }

    public void setMuteOn(boolean muteOn) {
        this.muteOn = muteOn;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public int getDialCount() {
        return dialCount;
    }

    public void setDialCount(int dialCount) {
        this.dialCount = dialCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTaskFromType() {
        return taskFromType;
    }

    public void setTaskFromType(int taskFromType) {
        this.taskFromType = taskFromType;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public ArrayList<CallTaskDetailsModel> getTaskRecordList() {
        return taskRecordList;
    }

    public void setTaskRecordList(ArrayList<CallTaskDetailsModel> taskRecordList) {
        this.taskRecordList = taskRecordList;
    }
}
