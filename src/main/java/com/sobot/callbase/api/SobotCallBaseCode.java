/*
 * Generic holder for a call-centre answer. Its fields cover both the code/message and
 * retCode/retMsg styles, with the payload in data as T plus an untyped item. Getters return only
 * what was bound, so fields absent from an answer stay null.
 */
package com.sobot.callbase.api;

/**
 * JSON envelope of the call-centre HTTP answers (number fields bind into the String fields).
 */
public class SobotCallBaseCode<T> {
    private String code;
    private String message;
    private String msg;
    private String reason;
    private String retCode;
    private String retMsg;
    private T data;
    private Object item;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }

    public String getReason() {
        return reason;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public T getData() {
        return data;
    }

    public Object getItem() {
        return item;
    }
}
