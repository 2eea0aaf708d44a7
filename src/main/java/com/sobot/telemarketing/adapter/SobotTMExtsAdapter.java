/*
 * Shows a list of extension entries, one row per entity, with the selected entry drawn in bold and
 * its check icon shown. Each bind reads the entity's select flag to style the row. A row tap marks
 * that entity selected and hands it to the dialog's ExtsListener. The adapter keeps the caller's
 * list by reference, so changes made to it, or through getList, are what the next bind shows.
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

import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMExtDialog;

import java.util.List;

public class SobotTMExtsAdapter extends RecyclerView.Adapter {


    private Context mContext;
    /**
     * Held by reference, not copied; getItemCount and binding read it directly, so the list must
     * be non-null before the view asks for its count.
     */
    private List<SobotExtensionEntity> list;
    private SobotTMExtDialog.ExtsListener listener;

    public SobotTMExtsAdapter(Context mContext, List<SobotExtensionEntity> list, SobotTMExtDialog.ExtsListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    public List<SobotExtensionEntity> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_exts, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A null entry skips all binding, including the click listener, so the row keeps whatever
        // the recycled holder last showed.
        final SobotExtensionEntity checkin = list.get(position);

        MyViewHolder myViewHolder = (MyViewHolder) holder;

        if (checkin != null) {
            myViewHolder.tv_ext.setText(checkin.getExt());
            // Both branches set the icon and the typeface because holders are recycled; setting
            // only one state would leave bold text or a stray icon from a previous row.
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
                        // The flag is set only when a listener exists, and no other entry is
                        // cleared here, so keeping a single selection depends on the listener.
                        checkin.setSelect(true);
                        listener.selectExts(checkin);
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
