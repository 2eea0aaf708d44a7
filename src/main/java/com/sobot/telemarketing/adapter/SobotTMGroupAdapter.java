/*
 * Renders queue names with a checkbox for multi-selection, storing each choice on the
 * QueueAgentCheckin itself so the caller can read the selections back through getList. Two paths
 * change the flag: tapping the row toggles it and pushes the new value to the checkbox, and
 * tapping the checkbox writes its checked state straight back. Binding detaches the checkbox
 * listener before restoring the saved state, then attaches a new one tied to the current entry.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.telemarketing.R;

import java.util.List;

public class SobotTMGroupAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private List<QueueAgentCheckin> list;

    public SobotTMGroupAdapter(Context mContext, List<QueueAgentCheckin> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public List<QueueAgentCheckin> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_group, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final QueueAgentCheckin checkin = list.get(position);

        final MyViewHolder myViewHolder = (MyViewHolder) holder;

        if (checkin != null) {
            myViewHolder.tv_group_name.setText(checkin.getQueueName());
            // Clearing the listener first matters for recycled holders: otherwise setChecked would
            // fire the old listener and write this row's state into the previously bound entry.
            myViewHolder.cb_group.setOnCheckedChangeListener(null);
            myViewHolder.cb_group.setChecked(checkin.isSelected());
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is toggled first, then mirrored to the checkbox; setChecked also
                    // fires the listener below, which writes the same value again. Example: false
                    // becomes true, the box is checked, and the listener sets true once more.
                    checkin.setSelected(!checkin.isSelected());
                    myViewHolder.cb_group.setChecked(checkin.isSelected());
                }
            });
            myViewHolder.cb_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Direct taps on the checkbox land here, bypassing the row click handler.
                    checkin.setSelected(isChecked);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_group_name;

        private CheckBox cb_group;

        public MyViewHolder(View view) {
            super(view);
            tv_group_name = view.findViewById(R.id.tv_group_name);
            cb_group = view.findViewById(R.id.cb_group);
        }
    }
}
