/*
 * Lists customers from a search, showing each nick with the search term highlighted, or a fallback
 * label when the nick is empty. setDate sets the term and rebinds all rows. A row tap marks the
 * customer model as selected and hands it to the OnItemClick listener.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.telemarketing.R;
import com.sobot.telemarketing.model.SobotTMCustomerModel;

import java.util.List;

public class SobotTMCustomAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<SobotTMCustomerModel> list;
    private OnItemClick listener;
    /**
     * Empty until setDate is called; an empty term matches at index 0 with a zero-length span, so
     * nothing is coloured.
     */
    private String select = "";

    public SobotTMCustomAdapter(Context mContext, List<SobotTMCustomerModel> list, OnItemClick listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }


    /**
     * Changes only the highlight, not which customers are listed.
     */
    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_call_search_custom, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SobotTMCustomerModel item = list.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (item != null) {
            if (!TextUtils.isEmpty(item.getNick())) {
                String customerName=item.getNick();
                SpannableString namespan=new SpannableString(customerName);
                // Only the first match is coloured: the nick "Ann Lee" with the term "Lee" colours
                // characters 4 to 7.
                if(customerName.contains(select)){
                    namespan.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), customerName.indexOf(select),customerName.indexOf(select)+select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_call_custom_name.setText(namespan);
            } else {
                // An empty or missing nick shows the unknown-customer string with no highlight.
                viewHolder.tv_call_custom_name.setText(mContext.getResources().getString(R.string.call_unknown_customer));
            }
            item.isSelected();
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The flag is set on the model before the callback, so the listener
                        // receives an item already marked selected; this happens only when a
                        // listener exists.
                        item.setSelected(true);
                        listener.onItemClick(item);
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

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_call_custom_name = itemView.findViewById(R.id.tv_call_custom_name);
        }
    }

    /**
     * Receives the tapped customer model.
     */
    public interface OnItemClick {
        void onItemClick(SobotTMCustomerModel tmCustomerModel);
    }
}
