package com.sobot.callbase.api;

import java.util.List;

/**
 * JSON envelope of the call-centre HTTP answers (number fields bind into the String fields).
 */
public class SobotCallBaseCodeFourth<T> {
    private String retCode;
    private String retMsg;
    private List<T> items;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<T> getItems() {
        return items;
    }
}
