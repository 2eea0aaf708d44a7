/*
 * A mutable bean describing one custom form field: its id, type, name, remark, value, options and
 * nested data items, plus template and basic-field details. It holds no logic. Ints default to 0,
 * and Strings and lists default to null. Some fields can only be written and one can only be read
 * through this class.
 */
package com.sobot.common.model;

import java.util.List;

/**
 * 自定义字段表单配置
 */
public class SobotCusFieldConfig {
    /**
     * openFlag and fillFlag are raw ints with no boolean accessor, so callers compare them
     * explicitly; an unset flag reads 0.
     */
    private int openFlag;
    private String fieldId;
    private int fieldType;
    private String fieldName;
    private String fieldRemark;
    private int fillFlag;
    private String fieldValue;
    /**
     * Has a getter but no setter here, so it stays null unless it is filled reflectively; check it
     * before iterating.
     */
    private List<String> limitOptions;
    /**
     * fieldText and fieldValue are separate Strings; setting one leaves the other unchanged.
     */
    private String fieldText;
    private List<SobotCusFieldDataInfoList> cusFieldDataInfoList;
    private String templateFieldId;
    /**
     * limitChar, customFieldFlag, basicName and basicType have setters only, so their values can
     * be written but not read back through this class.
     */
    private String limitChar;
    private String customFieldFlag;
    private String basicName;
    private String basicType;

    public int getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(int openFlag) {
        this.openFlag = openFlag;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldRemark() {
        return fieldRemark;
    }

    public void setFieldRemark(String fieldRemark) {
        this.fieldRemark = fieldRemark;
    }

    public int getFillFlag() {
        return fillFlag;
    }

    public void setFillFlag(int fillFlag) {
        this.fillFlag = fillFlag;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public List<String> getLimitOptions() {
        return limitOptions;
    }

    public String getFieldText() {
        return fieldText;
    }

    public void setFieldText(String fieldText) {
        this.fieldText = fieldText;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this config.
     */
    public List<SobotCusFieldDataInfoList> getCusFieldDataInfoList() {
        return cusFieldDataInfoList;
    }

    public void setCusFieldDataInfoList(List<SobotCusFieldDataInfoList> cusFieldDataInfoList) {
        this.cusFieldDataInfoList = cusFieldDataInfoList;
    }

    public String getTemplateFieldId() {
        return templateFieldId;
    }

    public void setTemplateFieldId(String templateFieldId) {
        this.templateFieldId = templateFieldId;
    }

    public void setLimitChar(String limitChar) {
        this.limitChar = limitChar;
    }

    public void setCustomFieldFlag(String customFieldFlag) {
        this.customFieldFlag = customFieldFlag;
    }

    public void setBasicName(String basicName) {
        this.basicName = basicName;
    }

    public void setBasicType(String basicType) {
        this.basicType = basicType;
    }
}
