package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMGroupAdapter;

import java.util.List;

/**
 * 技能组多选弹窗，勾选状态直接写在传入的 QueueAgentCheckin 上。
 */
public class SobotTMGroupDialog extends SobotTMBottomDialog {

    private Activity activity;
    private List<QueueAgentCheckin> list;
    private LinearLayout sobot_container;
    private RecyclerView rv_list;

    public SobotTMGroupDialog(Activity activity, List<QueueAgentCheckin> list) {
        super(activity);
        this.activity = activity;
        this.list = list;
    }

    @Override
    protected int getLayout() {
        return R.layout.tm_dialog_common_list;
    }

    @Override
    protected View getDialogContainer() {
        if (sobot_container == null) {
            sobot_container = findViewById(R.id.sobot_container);
        }
        return sobot_container;
    }

    @Override
    protected void initView() {
        findViewById(R.id.sobot_negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    protected void initData() {
        rv_list.setAdapter(new SobotTMGroupAdapter(activity, list));
    }
}
