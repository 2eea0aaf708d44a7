/*
 * Read-only pair of a province's id and name. Nothing in this class assigns either field.
 */
package com.sobot.callbase.model.placename;

public class ProvinceModel {
    private String provinceId;
    private String provinceName;

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
