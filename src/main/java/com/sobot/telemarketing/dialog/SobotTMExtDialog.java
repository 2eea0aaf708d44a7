package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMExtsAdapter;
import com.sobot.telemarketing.api.SobotTMServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 分机账号选择弹窗：打开时自己查询可用分机，当前选中的分机打勾，点选后交给 ExtsListener。
 */
public class SobotTMExtDialog extends SobotTMBottomDialog {

    private Activity activity;
    private ExtsListener listener;
    private SobotExtensionEntity selected;
    private LinearLayout sobot_container;
    private RecyclerView rv_list;
    private List<SobotExtensionEntity> list;
    private SobotTMExtsAdapter adapter;

    public SobotTMExtDialog(Activity activity, ExtsListener listener, SobotExtensionEntity selected) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.selected = selected;
        list = new ArrayList<>();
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
        sobot_tv_title.setText(R.string.sobot_please_choose_extension_account);
        findViewById(R.id.sobot_negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SobotTMExtsAdapter(activity, list, new ExtsListener() {
            @Override
            public void selectExts(SobotExtensionEntity entity) {
                for (SobotExtensionEntity item : list) {
                    item.setSelect(item == entity);
                }
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.selectExts(entity);
                }
            }
        });
        rv_list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        SobotServiceInfoModel serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo == null) {
            return;
        }
        SobotTMServiceFactory.createZhiChiApi(activity).getExtensionList(activity, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {
            @Override
            public void onSuccess(List<SobotExtensionEntity> extensionList) {
                list.clear();
                if (extensionList != null) {
                    for (SobotExtensionEntity entity : extensionList) {
                        entity.setSelect(selected != null && selected.getExt() != null && selected.getExt().equals(entity.getExt()));
                        list.add(entity);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e, String s) {
            }
        });
    }

    public interface ExtsListener {
        void selectExts(SobotExtensionEntity entity);
    }
}
