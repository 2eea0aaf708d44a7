/*
 * Binds main call records into timeline rows for a RecyclerView. Each row shows call type, start
 * time formatted for the given zone, agent name, duration and a result label from resultText, with
 * "- -" for unknown or empty values. The connecting lines depend on position: the first row's top
 * line is transparent and the last row's bottom line is gone.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.telemarketing.R;

import java.util.List;

/**
 * 外呼任务中一个联系人的通话记录，每条主话单一行（时间轴样式，同 SobotTMCallDetailsAdapter）。
 */
public class SobotTMTaskRecordAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CallMainCDRInfo> mData;
    /**
     * Passed to SobotDateUtils.formatYMDHM for each row's start time.
     */
    private String zone;

    public SobotTMTaskRecordAdapter(Context context, List<CallMainCDRInfo> data, String zone) {
        this.mContext = context;
        // Kept by reference and must be non-null, since getItemCount and onBindViewHolder use it
        // unchecked; after changing it the caller must notify the adapter.
        this.mData = data;
        this.zone = zone;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_agent_call_details, parent, false);
        return new RecordVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CallMainCDRInfo item = mData.get(position);
        RecordVH vh = (RecordVH) holder;
        if (item == null) {
            return;
        }
        // Both lines are set on every bind because holders are recycled; with 3 rows, row 0 gets a
        // clear top line and row 2 loses its bottom line.
        vh.v_line_end.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        if (position == 0) {
            // Transparent rather than hidden keeps the top line's space in the layout.
            vh.v_line.setBackgroundColor(Color.TRANSPARENT);
        } else {
            vh.v_line.setBackgroundColor(mContext.getResources().getColor(R.color.call_line_second));
        }
        //1：内部通话；2：呼入；3：呼出
        if (item.getCallType() == 1) {
            vh.tv_call_type.setText(R.string.sobot_custom_tnternal_call);
        } else if (item.getCallType() == 2) {
            vh.tv_call_type.setText(R.string.sobot_call_record_in);
        } else if (item.getCallType() == 3) {
            vh.tv_call_type.setText(R.string.call_pick_type_out);
        } else {
            vh.tv_call_type.setText("- -");
        }
        vh.tv_time.setText(SobotDateUtils.formatYMDHM(item.getStartTime(), zone));
        vh.tv_agent_name.setText(SobotStringUtils.isEmpty(item.getBelongAgentName()) ? "- -" : item.getBelongAgentName());
        vh.tv_call_duration.setText(SobotDateUtils.formatCallTimeDuration(item.getDuration()));
        // 0 works as the "unknown" marker because no resource id is 0; passing 0 to setText(int)
        // would fail the resource lookup.
        int result = resultText(item.getCallResult());
        if (result != 0) {
            vh.tv_call_result.setText(result);
        } else {
            vh.tv_call_result.setText("- -");
        }
    }

    /**
     * 主话单的接通结果（与通话详情页相同的编码），未知编码返回 0
     */
    private static int resultText(int callResult) {
        // Codes 1–10, 21 and 22 map to labels; e.g. 8 gives the both-answered text, while 0 or 11
        // fall to default and show "- -".
        switch (callResult) {
            case 1:
                return R.string.call_str_other_reasons;
            case 2:
                return R.string.call_str_arrears;
            case 3:
                return R.string.call_str_customer_number_blacklist;
            case 4:
                return R.string.call_str_seat_side_not_found;
            case 5:
                return R.string.call_str_customer_quick_hang;
            case 6:
                return R.string.call_str_seat_side_not_answering;
            case 7:
                return R.string.call_str_customer_not_answering;
            case 8:
                return R.string.call_str_both_answered;
            case 9:
                return R.string.call_str_relay_number_disabled;
            case 10:
                return R.string.call_result_not_assigned;
            case 21:
                return R.string.call_result_customer_answered;
            case 22:
                return R.string.cal_result_system_unanswered;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's views once per inflated item so each bind does no findViewById calls.
     */
    static class RecordVH extends RecyclerView.ViewHolder {
        TextView tv_call_type;
        View v_line;
        View v_line_end;
        TextView tv_time;
        TextView tv_agent_name;
        TextView tv_call_duration;
        TextView tv_call_result;

        RecordVH(View itemView) {
            super(itemView);
            tv_call_type = itemView.findViewById(R.id.tv_call_type);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_call_duration = itemView.findViewById(R.id.tv_call_duration);
            tv_agent_name = itemView.findViewById(R.id.tv_agent_name);
            tv_call_result = itemView.findViewById(R.id.tv_call_result);
            v_line = itemView.findViewById(R.id.v_line);
            v_line_end = itemView.findViewById(R.id.v_line_end);
        }
    }
}
