/*
 * Value object that pairs a progress name, which is read-only here, with a selected flag that
 * callers can set.
 */
package com.sobot.callbase.model;

public class SobotSummaryProgress {
    private String progressName;
    private boolean select;

    public String getProgressName() {
        return progressName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
