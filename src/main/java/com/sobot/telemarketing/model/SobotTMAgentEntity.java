/*
 * Holds an agent's service ID, agent ID, name and current phone type on top of the inherited
 * login-bind data (extension, phone, phone types). getJson merges both into one JSONObject, and
 * each phone type converts itself through its own getJson.
 */
package com.sobot.telemarketing.model;

import com.sobot.callbase.model.SobotLoginBindEntity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SobotTMAgentEntity extends SobotLoginBindEntity implements Serializable {
    private String serviceId;
    private String agentID;
    private String agentName;
    private String currentPhoneType;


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

    /**
     * Builds a new object on each call. In org.json, putting a null value drops that key, so unset
     * string fields are simply absent. If a JSONException occurs, it is printed and the object
     * built so far is returned rather than thrown.
     */
    public JSONObject getJson() {
        JSONObject phoneObj = new JSONObject();
        try {
            phoneObj.put("serviceId", serviceId);
            phoneObj.put("agentID", agentID);
            phoneObj.put("ext", getExt());
            phoneObj.put("agentName", agentName);
            phoneObj.put("phone", getPhone());
            phoneObj.put("currentPhoneType", currentPhoneType);
            JSONArray array = new JSONArray();
            // A null phone-type list still yields an empty "phoneTypes" array, so readers of the
            // output can rely on the key being present.
            if (getPhoneTypes() != null) {
                for (int i = 0; i < getPhoneTypes().size(); i++) {
                    array.put(getPhoneTypes().get(i).getJson());
                }
            }
            phoneObj.put("phoneTypes", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneObj;
    }
}
