/*
 * Holds one phone type and two separate default flags, and builds a fresh JSONObject from them
 * with getJson, using the field names as keys.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneType implements Serializable {
    private String phoneType;
    private boolean defaultPhoneType;
    /**
     * Kept apart from defaultPhoneType; nothing here links the two, and each is written to JSON
     * under its own key.
     */
    private boolean isDefault;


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

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }


    /**
     * A null phoneType leaves the "phoneType" key out, since org.json's put with a null value
     * removes the key.
     */
    public JSONObject getJson() {
        JSONObject phoneObj = new JSONObject();
        try {
            phoneObj.put("phoneType", phoneType);
            phoneObj.put("defaultPhoneType", defaultPhoneType);
            phoneObj.put("isDefault", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneObj;
    }
}
