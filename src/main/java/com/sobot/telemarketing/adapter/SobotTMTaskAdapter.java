/*
 * Binds call-task entities into list rows showing the task name, a state badge, the scheduled time
 * window, record counts and the execution rate. The state number picks the badge text, text colour
 * and background. States 1 to 3 each have their own look, and every other value shares one
 * closed-style colour and background with its own text. A row tap hands the entity at that
 * position to the listener.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.model.SobotTMTaskEntity;

import java.util.List;

/**
 * 任务适配器
 */
public class SobotTMTaskAdapter extends RecyclerView.Adapter {

    /**
     * Backing list from the caller, stored by reference and read in place on every bind and tap.
     */
    private List<SobotTMTaskEntity> mData;
    private Context mContext;
    private OnItemClickListener mListener;

    public SobotTMTaskAdapter(Context context, List<SobotTMTaskEntity> data, OnItemClickListener listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.tm_item_task, parent, false);
        return new SobotCallTaskVH(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SobotCallTaskVH viewHolder = (SobotCallTaskVH) holder;

        SobotTMTaskEntity entity = mData.get(position);
        if (entity != null) {
            viewHolder.call_task_name.setText(entity.getCampaignName());
            // Clears the previous background before the branch below sets the one for this state.
            viewHolder.call_task_status.setBackgroundResource(0);
            // State mapping: 1 not started, 2 executing, 3 suspended, 4 closed, 5 completed, 6
            // archived, and any other value is shown as deleted.
            if (1 == entity.getState()) {
                viewHolder.call_task_status.setText(R.string.sobot_task_state_not_started);
                viewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_no_start_wenzi));
                viewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_no_start_bg));
            } else if (2 == entity.getState()) {
                viewHolder.call_task_status.setText(R.string.sobot_task_state_executing);
                viewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_doing_wenzi));
                viewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_doing_bg));
            } else if (3 == entity.getState()) {
                viewHolder.call_task_status.setText(R.string.sobot_task_state_suspended);
                viewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_pause_wenzi));
                viewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_pause_bg));
            } else {
                // States 4, 5, 6 and unknown values differ only in text; colour and background are
                // shared after this inner chain.
                if (4 == entity.getState()) {
                    viewHolder.call_task_status.setText(R.string.sobot_task_state_closed);
                } else if (5 == entity.getState()) {
                    viewHolder.call_task_status.setText(R.string.sobot_task_state_completed);
                } else if (6 == entity.getState()) {
                    viewHolder.call_task_status.setText(R.string.sobot_task_state_archived);
                } else {
                    viewHolder.call_task_status.setText(R.string.sobot_task_state_deleted);
                }

                viewHolder.call_task_status.setTextColor(mContext.getResources().getColor(R.color.call_task_close_wenzi));
                viewHolder.call_task_status.setBackground(mContext.getResources().getDrawable(R.drawable.call_task_close_bg));
            }
            // A timed value of 0 means no time limit. Otherwise the range is shown as "start ~
            // end" only when both times are positive, and as "--" if either is not.
            if (entity.getTimed() == 0) {
                viewHolder.call_task_time.setText(R.string.call_task_no_limit);
            } else {
                if (entity.getScheduleStartTime() > 0 && entity.getScheduleEndTime()>0){
                    viewHolder.call_task_time.setText(SobotCallUtils.formatCallTaskTime(mContext,entity.getScheduleStartTime()) + " ~ " + SobotCallUtils.formatCallTaskTime(mContext,entity.getScheduleEndTime()));
                }else {
                    viewHolder.call_task_time.setText("--");
                }
            }

            // Joining with "" yields a String, so setText shows the number as text instead of
            // taking the overload that treats an int as a resource id.
            viewHolder.call_tast_num.setText("" + entity.getContactRecordCount());
            viewHolder.call_tast_exexuted_num.setText("" + entity.getContactRecordExecuteCount());

            // The rate is written when it is non-empty; otherwise the view is cleared.
            if (!TextUtils.isEmpty(entity.getContactExecuteRate())) {
                viewHolder.call_tast_exexuted.setText(entity.getContactExecuteRate());
            } else {
                viewHolder.call_tast_exexuted.setText("");
            }
        }
        // Set outside the null check, so null entries get a listener too; the entity is read from
        // mData at tap time, using the position captured here.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(mData.get(position));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the six text views, looked up once when a row is inflated.
     */
    class SobotCallTaskVH extends RecyclerView.ViewHolder {
        public TextView call_task_name;
        public TextView call_task_status;
        public TextView call_task_time;
        public TextView call_tast_num;
        public TextView call_tast_exexuted_num;
        public TextView call_tast_exexuted;

        public SobotCallTaskVH(View itemView) {
            super(itemView);
            call_task_name = (TextView) itemView.findViewById(R.id.call_task_name);
            call_task_time = (TextView) itemView.findViewById(R.id.call_task_time);
            call_task_status = (TextView) itemView.findViewById(R.id.call_task_status);
            call_tast_num = (TextView) itemView.findViewById(R.id.call_tast_num);
            call_tast_exexuted_num = (TextView) itemView.findViewById(R.id.call_tast_exexuted_num);
            call_tast_exexuted = (TextView) itemView.findViewById(R.id.call_tast_exexuted);
        }
    }

    /**
     * Single callback that receives the tapped task entity.
     */
    public interface OnItemClickListener {
        void onItemClick(SobotTMTaskEntity entity);
    }

}
