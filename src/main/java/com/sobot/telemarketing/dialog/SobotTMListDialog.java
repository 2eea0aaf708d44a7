/*
 * Base for bottom list dialogs. initView sets the title, makes the cancel button dismiss, and
 * gives rv_list a vertical LinearLayoutManager; the subclass's initData then attaches an adapter.
 * setSingleChoice is the shared single-pick path used by the common, cascade, login-status and
 * login-type dialogs.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMCommonAdapter;

import java.util.List;

/**
 * 列表弹窗（布局 tm_dialog_common_list）：标题、取消按钮和竖排的 rv_list；子类给 rv_list 装 adapter。
 */
public abstract class SobotTMListDialog extends SobotTMBottomDialog {

    protected Activity activity;
    private CharSequence title;
    /**
     * Assigned in initView, so subclasses may use it only after super.initView() or from initData.
     */
    protected RecyclerView rv_list;

    public SobotTMListDialog(Activity activity, CharSequence title) {
        super(activity);
        this.activity = activity;
        this.title = title;
    }

    @Override
    protected int getLayout() {
        return R.layout.tm_dialog_common_list;
    }

    @Override
    protected void initView() {
        TextView sobot_tv_title = findViewById(R.id.sobot_tv_title);
        sobot_tv_title.setText(title);
        findViewById(R.id.sobot_negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * 单选列表：selectIndex 项打勾，点选一项即关闭弹窗，再把该项下标（Integer）交给 onPick。
     */
    protected void setSingleChoice(List<String> names, int selectIndex, final SobotTMItemOnClick onPick) {
        rv_list.setAdapter(new SobotTMCommonAdapter(activity, names, selectIndex, new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                // The dialog is closed first and then onPick runs; with a null onPick, a tap just
                // closes the dialog.
                dismiss();
                if (onPick != null) {
                    onPick.selectItem(obj);
                }
            }
        }));
    }
}
