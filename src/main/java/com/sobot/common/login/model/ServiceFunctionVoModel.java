/*
 * A mutable bean for one function entry: id, code and an int checkedCode, each with a getter and a
 * setter, plus a boolean that can only be read.
 */
package com.sobot.common.login.model;

/**
 * 客服的功能权限（菜单 id / 权限编码）
 */
public class ServiceFunctionVoModel {
    private String id;
    private String code;
    private int checkedCode;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCheckedCode() {
        return checkedCode;
    }

    public void setCheckedCode(int checkedCode) {
        this.checkedCode = checkedCode;
    }

    /**
     * Returns the stored field, not a value derived from checkedCode; setCheckedCode leaves it
     * unchanged.
     */
    public boolean isChecked() {
        return checked;
    }
}
