/*
 * Multi-select dialog for a custom field's options. Each row shows the option name and a checkbox,
 * and the checked flag is stored on the SobotCusFieldDataInfoList items themselves. Tapping a row
 * or its checkbox flips that flag. The confirm button then collects the checked items in list
 * order, closes the dialog and passes the list to itemOnClick.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.common.model.SobotCusFieldDataInfoList;
import com.sobot.telemarketing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选字段的选择弹窗：勾选若干项，确定后按列表顺序回传选中项的 List。
 */
public class SobotTMCusDuoXuanDialog extends SobotTMListDialog {

    private List<SobotCusFieldDataInfoList> data;
    private SobotTMItemOnClick itemOnClick;

    public SobotTMCusDuoXuanDialog(Activity activity, String title, List<SobotCusFieldDataInfoList> data, SobotTMItemOnClick itemOnClick) {
        super(activity, title);
        this.data = data;
        this.itemOnClick = itemOnClick;
    }

    @Override
    protected void initView() {
        super.initView();
        // The confirm button is shown here because single-choice lists close on the first tap and
        // need no confirm step, while this dialog does.
        View btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setVisibility(View.VISIBLE);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is built from the stored flags, so it includes items that were
                // already checked when the caller passed them in. With nothing checked, an empty
                // list is still delivered.
                List<SobotCusFieldDataInfoList> result = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isChecked()) {
                        result.add(data.get(i));
                    }
                }
                dismiss();
                if (itemOnClick != null) {
                    itemOnClick.selectItem(result);
                }
            }
        });
    }

    @Override
    protected void initData() {
        rv_list.setAdapter(new RecyclerView.Adapter<CheckHolder>() {
            @Override
            public CheckHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CheckHolder(LayoutInflater.from(activity).inflate(R.layout.tm_item_select_group, parent, false));
            }

            @Override
            public void onBindViewHolder(final CheckHolder holder, int position) {
                final SobotCusFieldDataInfoList item = data.get(position);
                holder.tv_group_name.setText(item.getDataName());
                // Any change listener is cleared before setChecked, so rebinding a recycled row
                // does not notify a stale listener.
                holder.cb_group.setOnCheckedChangeListener(null);
                holder.cb_group.setChecked(item.isChecked());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap flips the model first and then copies it onto the checkbox, so
                        // the two stay in step.
                        item.setChecked(!item.isChecked());
                        holder.cb_group.setChecked(item.isChecked());
                    }
                });
                holder.cb_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox has already toggled itself by the time this runs, so the
                        // model just copies the box's new state.
                        item.setChecked(holder.cb_group.isChecked());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
    }

    /**
     * Caches the name label and checkbox of one tm_item_select_group row.
     */
    static class CheckHolder extends RecyclerView.ViewHolder {
        TextView tv_group_name;
        CheckBox cb_group;

        CheckHolder(View itemView) {
            super(itemView);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            cb_group = itemView.findViewById(R.id.cb_group);
        }
    }
}
