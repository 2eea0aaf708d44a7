/*
 * Describes one template field: its ids, name, value, int type code, raw data, a character limit,
 * a description, a required flag, a customer flag, and a basic name and type. All of these are
 * kept as they were given.
 */
package com.sobot.callbase.model;

public class CallTemplateFieldEntity {
    /**
     * fieldID and fieldId are two distinct fields that differ only in case. getFieldID reads the
     * first, while getFieldId and setFieldId use the second, and no code here copies one into the
     * other.
     */
    private String fieldID;
    private String fieldId;
    private String templateFieldId;
    private String fieldName;
    private String fieldValue;
    /**
     * fieldType and isRequired are int codes that default to 0, and this class gives no meaning to
     * their values.
     */
    private int fieldType;
    /**
     * fieldData, description, isRequired and customerFlag have getters only.
     */
    private String fieldData;
    /**
     * limitChar is held as a String, not as a number.
     */
    private String limitChar;
    private String description;
    private int isRequired;
    private String customerFlag;
    private String basicName;
    private String basicType;

    public String getFieldID() {
        return fieldID;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getTemplateFieldId() {
        return templateFieldId;
    }

    public void setTemplateFieldId(String templateFieldId) {
        this.templateFieldId = templateFieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldData() {
        return fieldData;
    }

    public String getLimitChar() {
        return limitChar;
    }

    public void setLimitChar(String limitChar) {
        this.limitChar = limitChar;
    }

    public String getDescription() {
        return description;
    }

    public int getIsRequired() {
        return isRequired;
    }

    public String getCustomerFlag() {
        return customerFlag;
    }

    public String getBasicName() {
        return basicName;
    }

    public void setBasicName(String basicName) {
        this.basicName = basicName;
    }

    public String getBasicType() {
        return basicType;
    }

    public void setBasicType(String basicType) {
        this.basicType = basicType;
    }
}
