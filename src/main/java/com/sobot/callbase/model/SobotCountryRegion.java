/*
 * Holds a region's name and calling code, plus a select flag that defaults to false. callingCode
 * has a getter only.
 */
package com.sobot.callbase.model;

public class SobotCountryRegion {
    private String name;
    private String callingCode;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallingCode() {
        return callingCode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
