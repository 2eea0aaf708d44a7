/*
 * Untitled list dialog that shows the given skill-group check-in entries through
 * SobotTMGroupAdapter. No result callback is wired; the caller's list object goes straight to the
 * adapter.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;

import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.telemarketing.adapter.SobotTMGroupAdapter;

import java.util.List;

/**
 * 技能组多选弹窗，勾选状态直接写在传入的 QueueAgentCheckin 上。
 */
public class SobotTMGroupDialog extends SobotTMListDialog {

    private List<QueueAgentCheckin> list;

    public SobotTMGroupDialog(Activity activity, List<QueueAgentCheckin> list) {
        super(activity, null);
        this.list = list;
    }

    @Override
    protected void initData() {
        rv_list.setAdapter(new SobotTMGroupAdapter(activity, list));
    }
}
