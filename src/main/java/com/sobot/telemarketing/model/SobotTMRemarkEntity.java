/*
 * Single mutable remark string; null until set and stored without any length or content check.
 */
package com.sobot.telemarketing.model;

/**
 * 通话备注。
 */
public class SobotTMRemarkEntity {
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
