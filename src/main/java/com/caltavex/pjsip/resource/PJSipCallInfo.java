/*
 * Fixed pair of the other party's phone and name; the no-argument constructor uses empty strings,
 * so its getters return "" rather than null.
 */
package com.caltavex.pjsip.resource;

/**
 * 通话对方的信息：号码与名称（名称目前总为空）
 */
public class PJSipCallInfo {
    private String phone;
    private String name;

    public PJSipCallInfo() {
        this("", "");
    }

    public PJSipCallInfo(String phone, String name) {
        this.phone = phone;
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
