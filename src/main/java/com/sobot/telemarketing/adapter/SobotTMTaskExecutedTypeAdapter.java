/*
 * Binds the contacts of a call task into rows showing contact name, the number with its area, and
 * a dial count, tinting the first match of the search text in the number line. A row counts as
 * filled only when it has a screen number; otherwise placeholders are shown. The status given at
 * construction decides whether each row shows a call button. Both the row and the call button
 * report the model and its position to the listener, and setDate swaps the search text and
 * rebinds.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.telemarketing.R;

import java.util.List;

public class SobotTMTaskExecutedTypeAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CallTaskDetailsModel> mData;
    private OnItemClickListener clickListener;
    /**
     * Task status fixed at construction; only 2 shows the call button on rows.
     */
    private int mStatus;
    private String select = "";

    public SobotTMTaskExecutedTypeAdapter(Context mContext, List<CallTaskDetailsModel> mData,int mStatus, OnItemClickListener clickListener) {
        this.mContext = mContext;
        this.mData = mData;
        this.clickListener = clickListener;
        this.mStatus = mStatus;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_task_executed_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // instanceof is false for null entries, so a null element is skipped and its reused view
        // keeps whatever it showed before.
        if (mData.get(position) instanceof CallTaskDetailsModel) {
            CallTaskDetailsModel model = mData.get(position);
            //设置手机号码和归属地
            if (model != null && !TextUtils.isEmpty(model.getScreenNumber())) {
                // 联系人姓名
                if (!SobotStringUtils.isEmpty(model.getContactName())) {
                    String username = model.getContactName();
                    viewHolder.tv_call_custom_name.setText(username);
                    // A dialed contact gets the not-started text colour unless its state is 2;
                    // contacts not yet dialed, and those in state 2, use gray.
                    if (model.getDialCount() > 0 && model.getState() != 2){
                        viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_task_no_start_wenzi));
                    }else {
                        viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_wenzi_gray1));
                    }
                } else {
                    viewHolder.tv_call_custom_name.setText("--");
                }
                String address = "";
                if (!TextUtils.isEmpty(model.getArea())) {
                    address = model.getArea();
                }
                // Number and area are joined with three spaces, e.g. number N and area X give "N
                // X", so the keyword is searched across both and the tint can land in either part.
                String itemName = model.getScreenNumber() + "   " + address;
                SpannableString title = new SpannableString(itemName);
                if (itemName.contains(select)) {
                    title.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                            itemName.indexOf(select),
                            itemName.indexOf(select) + select.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_call_custom_phone.setText(title);

                // 外呼标识
                if (model.getDialCount() > 0) {
                    viewHolder.tv_call_out_name.setVisibility(View.VISIBLE);
                    viewHolder.tv_call_out_count.setVisibility(View.VISIBLE);
                    viewHolder.tv_call_out_count.setText(model.getDialCount() + "");
                }else {
                    viewHolder.tv_call_out_name.setVisibility(View.GONE);
                    viewHolder.tv_call_out_count.setVisibility(View.GONE);
                    viewHolder.tv_call_out_count.setText("");
                }
            } else {
                // Without a screen number every field is reset, since the view may be reused from
                // a filled row.
                viewHolder.tv_call_custom_name.setText("--");
                viewHolder.tv_call_custom_name.setTextColor(mContext.getResources().getColor(R.color.call_wenzi_gray1));
                viewHolder.tv_call_custom_phone.setText("");
                viewHolder.tv_call_out_name.setVisibility(View.GONE);
                viewHolder.tv_call_out_count.setVisibility(View.GONE);
                viewHolder.tv_call_out_count.setText("");
            }
            // The listener is set or removed in both branches, so a reused row never keeps a call
            // handler while its button is hidden.
            if (mStatus == 2){
                viewHolder.ll_call.setVisibility(View.VISIBLE);
                viewHolder.iv_call_out.setVisibility(View.VISIBLE);
                viewHolder.iv_call_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bound position is checked against the current size, so a tap after
                        // the list shrank is ignored instead of reading past its end.
                        if (clickListener != null && position < mData.size()){
                            clickListener.onItemClickCall(mData.get(position),position);
                        }
                    }
                });
            }else {
                viewHolder.ll_call.setVisibility(View.GONE);
                viewHolder.iv_call_out.setVisibility(View.GONE);
                viewHolder.iv_call_out.setOnClickListener(null);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(mData.get(position),position);
                    }
                }
            });
        }
    }

    /**
     * Stores the keyword and rebinds all rows; the list is not filtered here.
     */
    public void setDate(String text) {
        this.select = text;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_call;
        ImageView iv_call_out;
        TextView tv_call_custom_name;
        TextView tv_call_custom_phone;
        TextView tv_call_out_name;
        TextView tv_call_out_count;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_call = (LinearLayout) itemView.findViewById(R.id.ll_call);
            iv_call_out = (ImageView) itemView.findViewById(R.id.iv_call_out);
            tv_call_custom_name = (TextView) itemView.findViewById(R.id.tv_call_custom_name);
            tv_call_custom_phone = (TextView) itemView.findViewById(R.id.tv_call_custom_phone);
            tv_call_out_name = (TextView) itemView.findViewById(R.id.tv_call_out_name);
            tv_call_out_count = (TextView) itemView.findViewById(R.id.tv_call_out_count);
        }
    }

    /**
     * onItemClick fires on a row tap and onItemClickCall on the call button; both pass the
     * position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(CallTaskDetailsModel model,int index);

        void onItemClickCall(CallTaskDetailsModel model,int index);
    }
}
