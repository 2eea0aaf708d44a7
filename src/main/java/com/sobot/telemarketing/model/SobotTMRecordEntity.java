/*
 * Adds customer, number and region strings to the inherited detail fields through plain
 * getter/setter pairs; nothing is validated and unset values read as null.
 */
package com.sobot.telemarketing.model;

/**
 * 通话记录列表的一行：通话明细加上客户与号码信息。
 */
public class SobotTMRecordEntity extends SobotTMRecordDetailEntity {
    private String screenNumber;
    /**
     * The customer nick and id are independent; setting one does not touch the other.
     */
    private String customerNick;
    private String customerId;
    /**
     * Kept apart from screenNumber; this class never fills one from the other.
     */
    private String encryptCustomerNumber;
    /**
     * Province and city are separate strings, so joining them for display is up to the caller.
     */
    private String areaProvince;
    private String areaCity;

    public String getScreenNumber() {
        return screenNumber;
    }

    public void setScreenNumber(String screenNumber) {
        this.screenNumber = screenNumber;
    }

    public String getCustomerNick() {
        return customerNick;
    }

    public void setCustomerNick(String customerNick) {
        this.customerNick = customerNick;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEncryptCustomerNumber() {
        return encryptCustomerNumber;
    }

    public void setEncryptCustomerNumber(String encryptCustomerNumber) {
        this.encryptCustomerNumber = encryptCustomerNumber;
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
}
