/*
 * Holds three lists of SobotExplicitRuleEntity and turns them into a JSONObject. getJson calls
 * toJson once for each list and puts the result under that list's field name. toJson maps each
 * rule, in list order, to an object of its six fields.
 */
package com.sobot.callbase.model;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SobotOutboundRoutesEntity {
    private List<SobotExplicitRuleEntity> explicitRule;
    private List<SobotExplicitRuleEntity> explicitSchema;
    private List<SobotExplicitRuleEntity> explicitNumbers;

    public List<SobotExplicitRuleEntity> getExplicitRule() {
        return explicitRule;
    }

    public void setExplicitRule(List<SobotExplicitRuleEntity> explicitRule) {
        this.explicitRule = explicitRule;
    }

    public List<SobotExplicitRuleEntity> getExplicitSchema() {
        return explicitSchema;
    }

    public void setExplicitSchema(List<SobotExplicitRuleEntity> explicitSchema) {
        this.explicitSchema = explicitSchema;
    }

    public List<SobotExplicitRuleEntity> getExplicitNumbers() {
        return explicitNumbers;
    }

    public void setExplicitNumbers(List<SobotExplicitRuleEntity> explicitNumbers) {
        this.explicitNumbers = explicitNumbers;
    }

    /**
     * The three lists under their field names, each rule with its fields; a null list is left out.
     */
    public JSONObject getJson() {
        JSONObject obj = new JSONObject();
        try {
            // An empty list, unlike a null one, still yields its key with an empty array, for
            // example {"explicitRule":[]}.
            obj.put("explicitRule", toJson(explicitRule));
            obj.put("explicitSchema", toJson(explicitSchema));
            obj.put("explicitNumbers", toJson(explicitNumbers));
        } catch (JSONException e) {
            // If a put throws, the object built so far is returned, so any list after the one that
            // failed is missing.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null for a null list rather than an empty array. getJson relies on this so that put
     * removes the key.
     */
    private static JSONArray toJson(List<SobotExplicitRuleEntity> rules) throws JSONException {
        if (rules == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (SobotExplicitRuleEntity rule : rules) {
            JSONObject ruleObj = new JSONObject();
            // org.json drops null string fields from ruleObj, while hasSet is always written. For
            // example, a rule with only code "A" set gives {"code":"A","hasSet":false}.
            ruleObj.put("code", rule.getCode());
            ruleObj.put("name", rule.getName());
            ruleObj.put("number", rule.getNumber());
            ruleObj.put("nickName", rule.getNickName());
            ruleObj.put("planName", rule.getPlanName());
            ruleObj.put("hasSet", rule.isHasSet());
            array.put(ruleObj);
        }
        return array;
    }
}
