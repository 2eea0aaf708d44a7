/*
 * Describes one task contact: two lists of template fields, plus province, city, name, screen
 * number and phone number strings.
 */
package com.sobot.callbase.model;
import java.util.List;

public class CallTaskContactModel {
    /**
     * dataFields, executeFields and phoneNumber have getters but no setters, so the methods of
     * this class never fill them. A list getter returns the stored list itself, or null when none
     * was stored.
     */
    private List<CallTemplateFieldEntity> dataFields;
    private List<CallTemplateFieldEntity> executeFields;
    private String areaProvince;
    private String areaCity;
    private String contactName;
    /**
     * screenNumber and phoneNumber are separate strings, and setting one never changes the other.
     */
    private String screenNumber;
    private String phoneNumber;

    public List<CallTemplateFieldEntity> getDataFields() {
        return dataFields;
    }

    public List<CallTemplateFieldEntity> getExecuteFields() {
        return executeFields;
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

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    public void setScreenNumber(String screenNumber) {
        this.screenNumber = screenNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
