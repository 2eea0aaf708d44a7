package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMCommonAdapter;

import java.util.List;

/**
 * 单选列表弹窗，选中后回传 Integer 下标并关闭。
 */
public class SobotTMCommonDialog extends SobotTMBottomDialog {

    private Activity activity;
    private String title;
    private List<String> list;
    private int selectIndex;
    private SobotTMItemOnClick itemOnClick;
    private LinearLayout sobot_container;
    private RecyclerView rv_list;

    public SobotTMCommonDialog(Activity activity, String title, List<String> list, int selectIndex, SobotTMItemOnClick itemOnClick) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.list = list;
        this.selectIndex = selectIndex;
        this.itemOnClick = itemOnClick;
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

    @Override
    protected void initData() {
        rv_list.setAdapter(new SobotTMCommonAdapter(activity, list, selectIndex, new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                dismiss();
                if (itemOnClick != null) {
                    itemOnClick.selectItem(obj);
                }
            }
        }));
    }
}
