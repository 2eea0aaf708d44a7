package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.common.model.SobotCusFieldDataInfoList;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMCommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 级联字段的选择弹窗。数据项不带上下级关系，所以只有一级：点选一项后回传只含该项的 List。
 */
public class SobotTMCusJilianDialog extends SobotTMBottomDialog {

    private Activity activity;
    private String title;
    private List<SobotCusFieldDataInfoList> data;
    private SobotTMItemOnClick itemOnClick;
    private LinearLayout sobot_container;
    private RecyclerView rv_list;

    public SobotTMCusJilianDialog(Activity activity, String title, List<SobotCusFieldDataInfoList> data, SobotTMItemOnClick itemOnClick) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.data = data;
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
        List<String> names = new ArrayList<>();
        int selectIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            names.add(data.get(i).getDataName());
            if (data.get(i).isChecked()) {
                selectIndex = i;
            }
        }
        rv_list.setAdapter(new SobotTMCommonAdapter(activity, names, selectIndex, new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                int index = (int) obj;
                List<SobotCusFieldDataInfoList> result = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setChecked(i == index);
                }
                result.add(data.get(index));
                dismiss();
                if (itemOnClick != null) {
                    itemOnClick.selectItem(result);
                }
            }
        }));
    }
}
