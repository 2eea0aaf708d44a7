package com.sobot.callbase.api;

import java.util.List;

/**
 * JSON envelope of the call-centre HTTP answers (number fields bind into the String fields).
 */
public class SobotCallBaseCodeThird<T> {
    private String retCode;
    private String retMsg;
    private List<T> items;
    private T item;
    public int totalCount;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem() {
        return item;
    }
}
