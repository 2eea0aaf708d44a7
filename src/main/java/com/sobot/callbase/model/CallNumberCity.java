/*
 * Holds a province and city pair as two strings with plain getters and setters; both stay null
 * until set.
 */
package com.sobot.callbase.model;

public class CallNumberCity {
    private String areaProvince;
    private String areaCity;

    public String getAreaProvince() {
        return areaProvince;
    }

    public void setAreaProvince(String areaProvince) {
        this.areaProvince = areaProvince;
    }

    public String getAreaCity() {
        return areaCity;
    }

    public void setAreaCity(String areaCity) {
        this.areaCity = areaCity;
    }
}
