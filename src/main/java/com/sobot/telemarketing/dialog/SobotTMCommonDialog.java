/*
 * A single-choice list of plain strings. The string at selectIndex is ticked, and the picked
 * position reaches itemOnClick as an Integer once the dialog has closed.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;

import java.util.List;

/**
 * 单选列表弹窗，选中后回传 Integer 下标并关闭。
 */
public class SobotTMCommonDialog extends SobotTMListDialog {

    private List<String> list;
    private int selectIndex;
    private SobotTMItemOnClick itemOnClick;

    public SobotTMCommonDialog(Activity activity, String title, List<String> list, int selectIndex, SobotTMItemOnClick itemOnClick) {
        super(activity, title);
        this.list = list;
        this.selectIndex = selectIndex;
        this.itemOnClick = itemOnClick;
    }

    @Override
    protected void initData() {
        setSingleChoice(list, selectIndex, itemOnClick);
    }
}
