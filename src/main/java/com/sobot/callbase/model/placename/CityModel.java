/*
 * Read-only pair of a city's id and name, with no setters here.
 */
package com.sobot.callbase.model.placename;

public class CityModel {
    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
