package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMCommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 签入状态选择弹窗，当前状态打勾，点选后回传状态 code。
 */
public class SobotTMLoginStatusDialog extends SobotTMBottomDialog {

    private Activity activity;
    private StatusListener listener;
    private String curStatus;
    private List<SobotLoginStatusEntity> data;
    private LinearLayout sobot_container;
    private RecyclerView rv_list;

    public SobotTMLoginStatusDialog(Activity activity, StatusListener listener, String curStatus, List<SobotLoginStatusEntity> data) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.curStatus = curStatus;
        this.data = data;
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
        List<String> names = new ArrayList<>();
        int selectIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            names.add(data.get(i).getName());
            if (data.get(i).getCode() != null && data.get(i).getCode().equals(curStatus)) {
                selectIndex = i;
            }
        }
        rv_list.setAdapter(new SobotTMCommonAdapter(activity, names, selectIndex, new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                dismiss();
                if (listener != null) {
                    listener.setStatus(data.get((int) obj).getCode());
                }
            }
        }));
    }

    public interface StatusListener {
        void setStatus(String statusCode);
    }
}
