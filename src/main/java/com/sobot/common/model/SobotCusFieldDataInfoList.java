/*
 * Holds one option of a custom field as plain mutable state: display name, id, value and a checked
 * flag, read and written only through getters and setters with no checks.
 */
package com.sobot.common.model;

/**
 * 自定义字段的选项
 */
public class SobotCusFieldDataInfoList {
    private String dataName;
    private String dataId;
    private String dataValue;
    /**
     * Starts false; setting it on one option does nothing to any other option, so no single-choice
     * rule is kept here.
     */
    private boolean checked;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
