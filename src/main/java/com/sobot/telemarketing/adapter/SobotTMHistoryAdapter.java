/*
 * Lists call-history records, each row showing a direction icon, customer name, formatted start
 * time, screen number with area, and an optional transfer or consult label. Direction comes from
 * callType (2 inbound, anything else outbound). A record with callResult 1 or a bridge time of 0
 * gets the unanswered icon and a red name. setDate stores a search keyword and rebinds all rows so
 * that the first occurrence of it in the nickname and in the number line is tinted. Row taps pass
 * the record to the OnItemClickListener.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.api.utils.SobotCallUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.model.SobotTMRecordEntity;

import java.util.List;

public class SobotTMHistoryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<SobotTMRecordEntity> mData;

    /**
     * Keyword to highlight, empty at first; with an empty string, indexOf returns 0 and the span
     * covers zero characters, so nothing is tinted.
     */
    private String select = "";


    private OnItemClickListener itemListener;

    public SobotTMHistoryAdapter(Context context, List<SobotTMRecordEntity> data, OnItemClickListener itemListener) {
        this.mContext = context;
        this.mData = data;
        this.itemListener = itemListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_call_history, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Takes the search keyword, which must be non-null because binding calls contains and indexOf
     * on it; notifyDataSetChanged rebinds every row so the new highlight appears.
     */
    public void setDate(String s) {
        select = s;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final SobotTMRecordEntity info = mData.get(position);

        if (info.getCallType() == 2) {
            //呼入
            viewHolder.iv_call_status.setImageResource(R.drawable.sobot_call_in);
            // The answered color and icon are set first so a recycled row from a missed call does
            // not stay red; the check below overrides them when needed.
            viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_wenzi_gray1));
            // Either condition is enough: callResult 0 with bridgeTime 0 still counts as
            // unanswered and turns red.
            if (info.getCallResult() == 1 || info.getBridgeTime() == 0) {
                viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_red));
                viewHolder.iv_call_status.setImageResource(R.drawable.call_unanswered_in);
            }
        } else {
            //呼出
            viewHolder.iv_call_status.setImageResource(R.drawable.call_icon_out);
            viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_wenzi_gray1));
            if (info.getCallResult() == 1 || info.getBridgeTime() == 0) {
                viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.sobot_call_wenzi_red));
                viewHolder.iv_call_status.setImageResource(R.drawable.call_unanswered);
            }
        }
        viewHolder.tv_call_time.setText(SobotCallUtils.formatCallRecordTime(mContext, info.getStartTime()));
        if (!SobotStringUtils.isEmpty(info.getCustomerNick())) {
            String phone = info.getCustomerNick();
            SpannableString spannableString = new SpannableString(phone);
            // Only the first match is tinted because indexOf returns the earliest position; for
            // "abcabc" with keyword "bc" the span covers indexes 1 to 3.
            if (phone.contains(select)) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), phone.indexOf(select), phone.indexOf(select) + select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.tv_call_custom_name.setText(spannableString);
        } else {
            // Without a nickname a fixed placeholder string is shown with no highlighting.
            viewHolder.tv_call_custom_name.setText(R.string.call_unknown_customer);

        }
        String area = "";
        // The area appears only when both province and city are present, as "province/city";
        // otherwise it stays empty and the line ends with the two spaces.
        if (!TextUtils.isEmpty(info.getAreaProvince()) && !TextUtils.isEmpty(info.getAreaCity())) {
            area = info.getAreaProvince() + "/" + info.getAreaCity();
        }

        // The highlight search runs over this whole combined line, so a keyword can also match
        // inside the area text.
        String numberLine = info.getScreenNumber() + "  " + area;

        SpannableString spannableString = new SpannableString(numberLine);
        if (numberLine.contains(select)) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), numberLine.indexOf(select), numberLine.indexOf(select) + select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.tv_call_custom_phone.setText(spannableString);
        // dialType 2 and 3 pick different label templates, each filled with the source agent's
        // name or an empty string; any other value hides the label, which also clears one left
        // over from a recycled row.
        if (info.getDialType() == 2) {
            viewHolder.tv_call_custom_label.setVisibility(View.VISIBLE);
            String str = mContext.getResources().getString(R.string.call_str_transfer);
            viewHolder.tv_call_custom_label.setText(String.format(str, !TextUtils.isEmpty(info.getFromAgentName()) ? info.getFromAgentName() : ""));
        } else if (info.getDialType() == 3) {
            viewHolder.tv_call_custom_label.setVisibility(View.VISIBLE);
            String str = mContext.getResources().getString(R.string.call_str_zixun);
            viewHolder.tv_call_custom_label.setText(String.format(str, !TextUtils.isEmpty(info.getFromAgentName()) ? info.getFromAgentName() : ""));
        } else {
            viewHolder.tv_call_custom_label.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(info);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_call_status;
        TextView tv_call_custom_name, tv_call_custom_phone, tv_call_time, tv_call_custom_label;

        public ViewHolder(View view) {
            super(view);
            iv_call_status = view.findViewById(R.id.iv_call_status);
            tv_call_custom_name = view.findViewById(R.id.tv_call_custom_name);
            tv_call_custom_phone = view.findViewById(R.id.tv_call_custom_phone);
            tv_call_time = view.findViewById(R.id.tv_call_time);
            tv_call_custom_label = view.findViewById(R.id.tv_call_custom_label);
        }
    }

    /**
     * 定义点击事件
     */
    public interface OnItemClickListener {
        public void onItemClick(SobotTMRecordEntity recordEntity);
    }
}
