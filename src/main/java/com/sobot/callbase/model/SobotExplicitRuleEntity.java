/*
 * Holds one rule entry: code, name, number, nick name, plan name and a hasSet flag.
 */
package com.sobot.callbase.model;

public class SobotExplicitRuleEntity {
    private String code;
    private String name;
    private String number;
    /**
     * nickName and planName have getters only. SobotOutboundRoutesEntity still writes both into
     * its JSON, and a null value there drops the key.
     */
    private String nickName;
    private String planName;
    /**
     * hasSet defaults to false, and toJson always writes it.
     */
    private boolean hasSet;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPlanName() {
        return planName;
    }

    public boolean isHasSet() {
        return hasSet;
    }

    public void setHasSet(boolean hasSet) {
        this.hasSet = hasSet;
    }
}
