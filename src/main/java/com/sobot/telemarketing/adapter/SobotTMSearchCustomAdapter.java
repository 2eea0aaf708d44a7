/*
 * Lists customer search results with name and phone, tinting the first match of the search text in
 * each, and keeps a single selected customer. A row tap records that customer's id, reports it to
 * the listener and redraws all rows, so only the matching row shows its checkbox ticked. The
 * detail icon reports the customer without changing the selection. setDate swaps the search text
 * and redraws.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.telemarketing.R;
import com.sobot.telemarketing.model.SobotTMCustomerModel;

import java.util.List;

public class SobotTMSearchCustomAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<SobotTMCustomerModel> list;
    private OnItemClick listener;
    private String select = "";
    /**
     * Id of the customer last picked by a row tap; a row binds checked only when its id equals
     * this value, which gives single selection across the list.
     */
    private String selectCustomerId = "";

    public SobotTMSearchCustomAdapter(Context mContext, List<SobotTMCustomerModel> list,OnItemClick listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Changes only the highlight keyword and rebinds every row; the list is not filtered.
     */
    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_call_search_custom2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SobotTMCustomerModel checkin = list.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (checkin != null) {
            //判断客户姓名是否为空
            if (!TextUtils.isEmpty(checkin.getNick())) {
                String username = checkin.getNick();
                // 关键字部分变颜色
                SpannableString title = new SpannableString(username);
                // Only the first occurrence is tinted, since indexOf returns the first match.
                if (username.contains(select)) {
                    title.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                            username.indexOf(select),
                            username.indexOf(select) + select.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_call_custom_name.setText(title);
            } else {
                viewHolder.tv_call_custom_name.setText("--");
            }
            if (!TextUtils.isEmpty(checkin.getTel())) {
                String tel = checkin.getTel();
                // 关键字部分变颜色
                SpannableString title = new SpannableString(tel);
                if (tel.contains(select)) {
                    title.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                            tel.indexOf(select),
                            tel.indexOf(select) + select.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_call_custom_phone.setText(title);
            } else {
                viewHolder.tv_call_custom_phone.setText("--");
            }

            // Set both ways on every bind because views are reused, so a recycled row never keeps
            // a tick that belonged to another customer.
            if (selectCustomerId.equals(checkin.getId())){
                viewHolder.cb_customer.setChecked(true);
            }else {
                viewHolder.cb_customer.setChecked(false);
            }
            // The checkbox is not tappable, so taps reach the row listener, which owns the
            // selection.
            viewHolder.cb_customer.setClickable(false);
            viewHolder.iv_customer_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemDetail(checkin);
                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // The id is stored only when a listener exists. The full rebind that
                        // follows clears the tick from the earlier row and sets it on this one.
                        selectCustomerId = checkin.getId();
                        listener.onItemClick(checkin);
                        SobotTMSearchCustomAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_call_custom_name;
        private TextView tv_call_custom_phone;
        private CheckBox cb_customer;
        private ImageView iv_customer_detail;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_call_custom_name = (TextView) itemView.findViewById(R.id.tv_call_custom_name);
            tv_call_custom_phone = (TextView) itemView.findViewById(R.id.tv_call_custom_phone);
            cb_customer = (CheckBox) itemView.findViewById(R.id.cb_customer);
            iv_customer_detail = (ImageView) itemView.findViewById(R.id.iv_customer_detail);
        }
    }


    /**
     * onItemClick fires on a row tap after the selection is updated; onItemDetail fires from the
     * detail icon.
     */
    public interface OnItemClick{
        void onItemClick(SobotTMCustomerModel entity);

        void onItemDetail(SobotTMCustomerModel entity);
    }
}
