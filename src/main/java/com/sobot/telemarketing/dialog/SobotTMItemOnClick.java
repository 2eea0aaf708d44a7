package com.sobot.telemarketing.dialog;

/**
 * 选择弹窗的回调：单选列表回传 Integer 下标，多选/级联回传选中项的 List。
 */
public interface SobotTMItemOnClick {
    void selectItem(Object obj);
}
