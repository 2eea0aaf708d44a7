/*
 * One record of a call task: record and campaign ids, a screen number, an encrypted customer
 * number, a contact name, an area, a dial count and a state.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

public class CallTaskDetailsModel implements Serializable {
    /**
     * The fixed serialVersionUID of 1 lets serialized copies load across compatible edits. A field
     * change that Java serialization treats as incompatible would need a new value.
     */
    private static final long serialVersionUID = 1L;
    private String recordId;
    private String campaignId;
    private String screenNumber;
    /**
     * encryptCustomerNumber and area have only getters, so no method here can set them.
     */
    private String encryptCustomerNumber;
    private String contactName;
    private String area;
    /**
     * dialCount and state are ints that default to 0, and this class gives no meaning to their
     * values.
     */
    private int dialCount;
    private int state;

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

    public String getScreenNumber() {
        return screenNumber;
    }

    public void setScreenNumber(String screenNumber) {
        this.screenNumber = screenNumber;
    }

    public String getEncryptCustomerNumber() {
        return encryptCustomerNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getArea() {
        return area;
    }

    public int getDialCount() {
        return dialCount;
    }

    public void setDialCount(int dialCount) {
        this.dialCount = dialCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
