/*
 * Serializable bean for one outbound campaign: identity, a numeric state, schedule bounds and
 * contact progress, all exposed through plain getters and setters. No serialVersionUID is
 * declared, so changing the field set changes the derived one and previously serialized copies
 * stop deserializing.
 */
package com.sobot.telemarketing.model;

import java.io.Serializable;

/**
 * 外呼任务；state 1 未开始、2 执行中、3 暂停、4 关闭、5 完成、6 归档，其它为删除。
 */
public class SobotTMTaskEntity implements Serializable {
    private String campaignId;
    private String campaignName;
    /**
     * A raw int; no check here keeps it within the documented codes.
     */
    private int state;
    private int timed;
    /**
     * Both bounds are longs that default to 0; no unit or start-before-end order is enforced.
     */
    private long scheduleStartTime;
    private long scheduleEndTime;
    /**
     * Total and executed counts are set independently; nothing here keeps executed at or below
     * total.
     */
    private int contactRecordCount;
    private int contactRecordExecuteCount;
    /**
     * A ready-made string, not computed from the two counts in this class.
     */
    private String contactExecuteRate;

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTimed() {
        return timed;
    }

    public void setTimed(int timed) {
        this.timed = timed;
    }

    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    public void setScheduleStartTime(long scheduleStartTime) {
        this.scheduleStartTime = scheduleStartTime;
    }

    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    public void setScheduleEndTime(long scheduleEndTime) {
        this.scheduleEndTime = scheduleEndTime;
    }

    public int getContactRecordCount() {
        return contactRecordCount;
    }

    public void setContactRecordCount(int contactRecordCount) {
        this.contactRecordCount = contactRecordCount;
    }

    public int getContactRecordExecuteCount() {
        return contactRecordExecuteCount;
    }

    public void setContactRecordExecuteCount(int contactRecordExecuteCount) {
        this.contactRecordExecuteCount = contactRecordExecuteCount;
    }

    public String getContactExecuteRate() {
        return contactExecuteRate;
    }

    public void setContactExecuteRate(String contactExecuteRate) {
        this.contactExecuteRate = contactExecuteRate;
    }
}
