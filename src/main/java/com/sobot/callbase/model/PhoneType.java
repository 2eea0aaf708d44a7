package com.sobot.callbase.model;

public class PhoneType {
    private String phoneType;
    private boolean defaultPhoneType;

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public boolean isDefaultPhoneType() {
        return defaultPhoneType;
    }

    public void setDefaultPhoneType(boolean defaultPhoneType) {
        this.defaultPhoneType = defaultPhoneType;
    }
}
