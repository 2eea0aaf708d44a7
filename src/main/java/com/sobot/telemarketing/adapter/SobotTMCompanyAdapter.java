/*
 * Lists enterprises for selection, highlighting a search term in each name and marking the
 * currently selected enterprise with a check image. The selection is matched by enterprise id, not
 * by object identity. setDate changes the search term and rebinds all rows. A row tap stores the
 * tapped item as the selection and forwards it to the SobotTMItemOnClick listener.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.EnterPriseModel;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMItemOnClick;

import java.util.List;

public class SobotTMCompanyAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<EnterPriseModel> list;
    private SobotTMItemOnClick listener;
    /**
     * May be null for no selection; when it is set, its getEnterpriseId must be non-null because
     * equals is called on it.
     */
    private EnterPriseModel selectCompany;
    /**
     * Search term; empty by default, which matches every name with a zero-length span.
     */
    private String select="";

    public SobotTMCompanyAdapter(Context mContext, List<EnterPriseModel> list, EnterPriseModel selectCompany, SobotTMItemOnClick listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        this.selectCompany = selectCompany;
    }

    /**
     * Changes only the highlighting and redraws all rows; the list is not filtered.
     */
    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_exts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EnterPriseModel item = list.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (item != null) {
            // A null or empty name clears tv_ext.
            if (!TextUtils.isEmpty(item.getEnterpriseName())) {
                String enterpriseName=item.getEnterpriseName();
                SpannableString spannString=new SpannableString(enterpriseName);
                // Only the first occurrence is coloured: for "Acme Trading" and the term "Trad",
                // indexOf is 5 and the span covers 5 to 9.
                if(enterpriseName.contains(select)){
                    spannString.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), enterpriseName.indexOf(select),enterpriseName.indexOf(select)+select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_ext.setText(spannString);

            } else {
                viewHolder.tv_ext.setText("");
            }
            // Id equality decides the mark, so an item with the same id as selectCompany is marked
            // even when it is a different object.
            if (selectCompany != null && selectCompany.getEnterpriseId().equals(item.getEnterpriseId())) {
                viewHolder.iv_exts.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_exts.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Remembered for later binds only when a listener is set; rows already on
                        // screen keep their old mark until they are rebound.
                        selectCompany = item;
                        listener.selectItem(item);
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
        private TextView tv_ext;
        private ImageView iv_exts;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_ext = itemView.findViewById(R.id.tv_ext);
            iv_exts = itemView.findViewById(R.id.iv_exts);
        }
    }

}
