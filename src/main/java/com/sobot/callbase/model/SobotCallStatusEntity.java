/*
 * Holds two int durations, wrapUpDuration and acwRemainTime. Only wrapUpDuration can be set, and
 * both start at 0.
 */
package com.sobot.callbase.model;

public class SobotCallStatusEntity {
    private int wrapUpDuration;
    private int acwRemainTime;

    public int getWrapUpDuration() {
        return wrapUpDuration;
    }

    public void setWrapUpDuration(int wrapUpDuration) {
        this.wrapUpDuration = wrapUpDuration;
    }

    public int getAcwRemainTime() {
        return acwRemainTime;
    }
}
