/*
 * Holds a status code, a name and an int enabled value with plain getters and setters. It is
 * Serializable with a fixed serialVersionUID of 1.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

public class SobotLoginStatusEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String name;
    /**
     * enabled defaults to 0, and its meaning is not set here.
     */
    private int enabled;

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

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
