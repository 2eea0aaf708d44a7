package com.sobot.callbase.api;

/**
 * JSON envelope of the call-centre HTTP answers (number fields bind into the String fields).
 */
public class SobotCallBaseListCodeSecond<T> {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
