package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.PhoneType;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMCommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 接听方式选择弹窗：sip / webrtc 为 App 接听（2），pstn 为手机接听（3）。
 */
public class SobotTMLoginTypeDialog extends SobotTMBottomDialog {

    private Activity activity;
    private TypeListener listener;
    private int curType;
    private List<? extends PhoneType> phoneTypes;
    private LinearLayout sobot_container;
    private RecyclerView rv_list;

    public SobotTMLoginTypeDialog(Activity activity, TypeListener listener, int curType, List<? extends PhoneType> phoneTypes) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.curType = curType;
        this.phoneTypes = phoneTypes;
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
        sobot_tv_title.setText(R.string.sobot_please_choose_answer_mode);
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
        final List<Integer> types = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (PhoneType phoneType : phoneTypes) {
            int type = "pstn".equals(phoneType.getPhoneType()) ? 3 : 2;
            // sip 与 webrtc 都是 App 接听，只列一次
            if (!types.contains(type)) {
                types.add(type);
                names.add(activity.getString(type == 3 ? R.string.sobot_phone : R.string.call_source_app));
            }
        }
        rv_list.setAdapter(new SobotTMCommonAdapter(activity, names, types.indexOf(curType), new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                dismiss();
                if (listener != null) {
                    listener.setType(types.get((int) obj));
                }
            }
        }));
    }

    public interface TypeListener {
        void setType(int type);
    }
}
