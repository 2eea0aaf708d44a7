/*
 * Extension picker. On opening it requests the extension list for the logged-in service id and
 * ticks the entry whose ext string equals that of the passed-in selection. It shows the list
 * through SobotTMExtsAdapter. A pick moves the select flag to the tapped entity, refreshes the
 * adapter and passes that entity to the listener.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.widget.Toast;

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
public class SobotTMExtDialog extends SobotTMListDialog {

    private ExtsListener listener;
    private SobotExtensionEntity selected;
    /**
     * Owned by this dialog and given to the adapter in initView; the request callback refills this
     * same list in place.
     */
    private List<SobotExtensionEntity> list;
    private SobotTMExtsAdapter adapter;

    public SobotTMExtDialog(Activity activity, ExtsListener listener, SobotExtensionEntity selected) {
        super(activity, activity.getString(R.string.sobot_please_choose_extension_account));
        this.listener = listener;
        this.selected = selected;
        list = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new SobotTMExtsAdapter(activity, list, new ExtsListener() {
            @Override
            public void selectExts(SobotExtensionEntity entity) {
                for (SobotExtensionEntity item : list) {
                    // The comparison is by identity, so only the tapped instance is selected and
                    // every other entry is cleared.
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
        // Without a logged-in service there is no id to query, so the list stays empty.
        if (serviceVo == null) {
            return;
        }
        SobotTMServiceFactory.createZhiChiApi(activity).getExtensionList(activity, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {
            @Override
            public void onSuccess(List<SobotExtensionEntity> extensionList) {
                list.clear();
                if (extensionList != null) {
                    for (SobotExtensionEntity entity : extensionList) {
                        // Matching is by ext string because the fetched entities are different
                        // objects from selected. A null selection or a null ext ticks nothing.
                        entity.setSelect(selected != null && selected.getExt() != null && selected.getExt().equals(entity.getExt()));
                        list.add(entity);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e, String s) {
                // On failure the current list is left unchanged and only the message is shown.
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface ExtsListener {
        void selectExts(SobotExtensionEntity entity);
    }
}
