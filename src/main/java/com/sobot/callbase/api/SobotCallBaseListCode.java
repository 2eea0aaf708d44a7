package com.sobot.callbase.api;

import java.util.List;

/**
 * JSON envelope of the call-centre HTTP answers (number fields bind into the String fields).
 */
public class SobotCallBaseListCode<T> {
    private String code;
    private String message;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
