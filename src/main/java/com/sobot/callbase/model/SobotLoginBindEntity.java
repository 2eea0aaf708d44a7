/*
 * Pairs an extension and a phone with a list of PhoneType entries. getJson turns them into one
 * JSONObject, with the list written as an array of small objects in list order.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SobotLoginBindEntity implements Serializable {
    private String ext;
    private String phone;
    /**
     * The setter stores the caller's list itself, so later changes to that list show up in
     * getJson.
     */
    private List<PhoneType> phoneTypes;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<PhoneType> getPhoneTypes() {
        return phoneTypes;
    }

    public void setPhoneTypes(List<PhoneType> phoneTypes) {
        this.phoneTypes = phoneTypes;
    }

    /**
     * The same keys as the fields; phoneTypes is always written, as an empty array when null.
     */
    public JSONObject getJson() {
        JSONObject obj = new JSONObject();
        try {
            // When ext or phone is null, org.json removes that key, so the key is absent from the
            // output.
            obj.put("ext", ext);
            obj.put("phone", phone);
            JSONArray array = new JSONArray();
            if (phoneTypes != null) {
                for (PhoneType type : phoneTypes) {
                    JSONObject typeObj = new JSONObject();
                    // Each entry writes only phoneType and defaultPhoneType. isDefault is left
                    // out, unlike PhoneType.getJson, which writes all three.
                    typeObj.put("phoneType", type.getPhoneType());
                    typeObj.put("defaultPhoneType", type.isDefaultPhoneType());
                    array.put(typeObj);
                }
            }
            obj.put("phoneTypes", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
