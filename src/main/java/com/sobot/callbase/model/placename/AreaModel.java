/*
 * Read-only pair of an area's id and name, with no setters or constructor here.
 */
package com.sobot.callbase.model.placename;

public class AreaModel {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
