/*
 * Shows summary progress options as a single-choice list, reusing the extension row layout, with
 * the selected option in bold and its check icon visible. Each bind reads the entity's select flag
 * to style the row. A row tap marks that option selected and passes it to the SobotTMItemOnClick
 * callback. The caller's list is kept by reference, so updates made to it, or through getList,
 * appear on the next bind.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryProgress;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMItemOnClick;

import java.util.List;

public class SobotTMProgressAdapter extends RecyclerView.Adapter {


    private Context mContext;
    /**
     * Not copied; getItemCount reads its size directly, so it must be non-null once the view asks
     * for the count.
     */
    private List<SobotSummaryProgress> list;
    private SobotTMItemOnClick listener;

    public SobotTMProgressAdapter(Context mContext, List<SobotSummaryProgress> list, SobotTMItemOnClick listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    public List<SobotSummaryProgress> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_exts, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Null entries skip binding and get no click handler, leaving a recycled row as it was
        // last bound.
        final SobotSummaryProgress checkin = list.get(position);

        MyViewHolder myViewHolder = (MyViewHolder) holder;

        if (checkin != null) {
            myViewHolder.tv_ext.setText(checkin.getProgressName());
            // Icon visibility and typeface are set in both branches so that state from a
            // previously bound option cannot leak into a recycled row.
            if (checkin.isSelect()) {
                myViewHolder.iv_exts.setVisibility(View.VISIBLE);
                myViewHolder.tv_ext.setTypeface(null, Typeface.BOLD);
            } else {
                myViewHolder.tv_ext.setTypeface(null, Typeface.NORMAL);
                myViewHolder.iv_exts.setVisibility(View.GONE);
            }

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The flag is set only when a callback exists, and nothing here clears
                        // other options, so single selection relies on the callback.
                        checkin.setSelect(true);
                        listener.selectItem(checkin);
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

        public MyViewHolder(View view) {
            super(view);
            tv_ext = view.findViewById(R.id.tv_ext);
            iv_exts = view.findViewById(R.id.iv_exts);
        }
    }
}
