package com.sobot.telemarketing.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable agent profile. getJson writes each field under a key spelled exactly like the field
 * name.
 */
public class SobotTMAgentEntity implements Serializable {
    private String serviceId;
    private String agentID;
    private String ext;
    private String agentName;
    private String phone;
    private String currentPhoneType;
    private List<SobotTMPhoneTypesEntity> phoneTypes;


    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getCurrentPhoneType() {
        return currentPhoneType;
    }

    public void setCurrentPhoneType(String currentPhoneType) {
        this.currentPhoneType = currentPhoneType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public List<SobotTMPhoneTypesEntity> getPhoneTypes() {
        return phoneTypes;
    }

    public void setPhoneTypes(List<SobotTMPhoneTypesEntity> phoneTypes) {
        this.phoneTypes = phoneTypes;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * A null String field is left out of the object, because org.json drops a key put with a null
     * value. phoneTypes is always written, as an empty array when the list is null. A
     * JSONException is printed, and the partly filled object is still returned.
     */
    public JSONObject getJson() {
        JSONObject phoneObj = new JSONObject();
        try {
            phoneObj.put("serviceId", serviceId);
            phoneObj.put("agentID", agentID);
            phoneObj.put("ext", ext);
            phoneObj.put("agentName", agentName);
            phoneObj.put("phone", phone);
            phoneObj.put("currentPhoneType", currentPhoneType);
            JSONArray array = new JSONArray();
            if (phoneTypes != null) {
                for (int i = 0; i < phoneTypes.size(); i++) {
                    // Every list element must be non-null; a null element throws
                    // NullPointerException here.
                    array.put(phoneTypes.get(i).getJson());
                }
            }
            phoneObj.put("phoneTypes", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneObj;
    }
}
