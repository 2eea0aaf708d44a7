/*
 * Lists the given login statuses by name as a single choice, ticks the entry whose code equals
 * curStatus, and hands the picked entry's code to the listener.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;

import com.sobot.callbase.model.SobotLoginStatusEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 签入状态选择弹窗，当前状态打勾，点选后回传状态 code。
 */
public class SobotTMLoginStatusDialog extends SobotTMListDialog {

    private StatusListener listener;
    private String curStatus;
    private List<SobotLoginStatusEntity> data;

    public SobotTMLoginStatusDialog(Activity activity, StatusListener listener, String curStatus, List<SobotLoginStatusEntity> data) {
        super(activity, null);
        this.listener = listener;
        this.curStatus = curStatus;
        this.data = data;
    }

    @Override
    protected void initData() {
        List<String> names = new ArrayList<>();
        int selectIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            names.add(data.get(i).getName());
            // A null code never matches. If no code matches, no row is ticked; if several match,
            // the last one is ticked.
            if (data.get(i).getCode() != null && data.get(i).getCode().equals(curStatus)) {
                selectIndex = i;
            }
        }
        setSingleChoice(names, selectIndex, new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                if (listener != null) {
                    // The Integer position indexes data directly, because names were built in the
                    // same order as data.
                    listener.setStatus(data.get((int) obj).getCode());
                }
            }
        });
    }

    public interface StatusListener {
        void setStatus(String statusCode);
    }
}
