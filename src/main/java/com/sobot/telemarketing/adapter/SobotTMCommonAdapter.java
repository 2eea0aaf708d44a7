/*
 * Shows a list of strings as a single-choice list, marking with a check image the row whose
 * position equals selectIndex. A row tap records its position and passes it to the
 * SobotTMItemOnClick listener. Rows show the new mark once they are rebound, for example after the
 * owner notifies the adapter.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMItemOnClick;

import java.util.List;

public class SobotTMCommonAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<String> list;
    private SobotTMItemOnClick listener;
    /**
     * Position of the marked row, supplied by the caller; a value outside the list, such as -1,
     * marks no row.
     */
    private int selectIndex = 0;

    public SobotTMCommonAdapter(Context mContext, List<String> list, int selectIndex, SobotTMItemOnClick listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        this.selectIndex = selectIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_exts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String item = list.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (item != null) {
            viewHolder.tv_ext.setText(item);
            // Both visibilities are set because a recycled row may have been the marked one.
            if (selectIndex == position) {
                viewHolder.iv_exts.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_exts.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Stored only when a listener exists, so without one a tap changes
                        // nothing.
                        selectIndex = position;
                        listener.selectItem(position);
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
