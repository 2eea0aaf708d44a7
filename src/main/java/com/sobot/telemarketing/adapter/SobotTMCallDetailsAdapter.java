/*
 * Binds a list of call-party records to the rows of a vertical call-detail timeline in a
 * RecyclerView. The list and the zone string are kept from construction. onCreateViewHolder
 * inflates one row layout, and onBindViewHolder fills it from the record at that position. It maps
 * the numeric dial-type and call-result codes to string resources, and formats the start time with
 * the zone and the duration through SobotDateUtils. The row's connector lines depend on position,
 * so the first and last rows look different from the others.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.callinfo.CallPartyCDRInfo;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.telemarketing.R;

import java.util.List;

public class SobotTMCallDetailsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Backing list, used as given; getItemCount reads its size, so it must not be null, and
     * changes to it appear only after the owner notifies the adapter.
     */
    private List<CallPartyCDRInfo> mData;
    /**
     * Zone string passed to SobotDateUtils.formatYMDHM together with each row's start time.
     */
    private String zone;

    public SobotTMCallDetailsAdapter(Context context, List<CallPartyCDRInfo> data, String zone) {
        this.mContext = context;
        this.mData = data;
        this.zone = zone;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView adds the row itself; the holder looks
        // up its child views once, here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_agent_call_details, parent, false);
        return new CallPartyCDRInfoVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every setter below sits inside the null check, so a null record leaves the recycled row
        // with whatever it last displayed.
        CallPartyCDRInfo item = mData.get(position);
        CallPartyCDRInfoVH callLogVH = (CallPartyCDRInfoVH) holder;
        if (item != null) {
            // Connector lines: the last row hides v_line_end and the first row makes v_line
            // transparent, so with three records row 0 has no top line, row 2 has no bottom line
            // and row 1 shows both. Both branches are set on every bind because holders are reused
            // across positions.
            if (position == getItemCount() - 1) {
                callLogVH.v_line_end.setVisibility(View.GONE);
            } else {
                callLogVH.v_line_end.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                callLogVH.v_line.setBackgroundColor(Color.TRANSPARENT);
            } else {
                callLogVH.v_line.setBackgroundColor(mContext.getResources().getColor(R.color.call_line_second));
            }
            if (item.getDialType() == 1) {//1：直呼；2：转移；3：咨询；4：监听；5：抢接；6：强插
                callLogVH.tv_call_type.setText(mContext.getResources().getString(R.string.sobot_call_up));
            } else if (item.getDialType() == 2) {
                callLogVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_transfer));
            } else if (item.getDialType() == 3) {
                callLogVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_consult));
            } else if (item.getDialType() == 4) {
                callLogVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_monitoring));
            } else if (item.getDialType() == 5) {
                callLogVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_snatch_up));
            } else if (item.getDialType() == 6) {
                callLogVH.tv_call_type.setText(mContext.getResources().getString(R.string.call_str_type_strong_insertion));
            } else {
                // Any code outside 1 to 6 shows the dash placeholder.
                callLogVH.tv_call_type.setText("- -");
            }
            callLogVH.tv_time.setText(SobotDateUtils.formatYMDHM(item.getStartTime(), zone));
            // An empty or missing agent name falls back to the same placeholder.
            callLogVH.tv_agent_name.setText(SobotStringUtils.isEmpty(item.getAgentName()) ? "- -" : item.getAgentName());
            callLogVH.tv_call_duration.setText(SobotDateUtils.formatCallTimeDuration(item.getDuration()));
            //1：失败；2：座席未接听；3：座席已接听
            if (item.getCallResult() == 1) {
                callLogVH.tv_call_result.setText(mContext.getResources().getString(R.string.call_result_call_fail));
            } else if (item.getCallResult() == 2) {
                callLogVH.tv_call_result.setText(mContext.getResources().getString(R.string.call_str_seat_not_answering));
            } else if (item.getCallResult() == 3) {
                callLogVH.tv_call_result.setText(mContext.getResources().getString(R.string.call_str_seat_answered));
            } else {
                // Result codes other than 1, 2 and 3, including 0, show the placeholder.
                callLogVH.tv_call_result.setText("- -");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Holds the row's views, found once at creation, so each bind only sets text, colour and
     * visibility.
     */
    class CallPartyCDRInfoVH extends RecyclerView.ViewHolder {
        public TextView tv_call_type;//通话方式 直呼 转移 咨询 监听 抢接 强插
        public View v_line;
        public View v_line_end;
        public TextView tv_time;//通话时间
        public TextView tv_agent_name;//座席名称
        public TextView tv_call_duration; //通话时长
        public TextView tv_call_result;//通话结果

        public CallPartyCDRInfoVH(View itemView) {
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
