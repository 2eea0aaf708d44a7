/*
 * Binds country or region entries to selectable rows that show the name and calling code, with a
 * check image on entries whose own select flag is set. The selection state lives in the models,
 * not in the adapter, so the flags in the list decide which rows are marked. A row tap sets that
 * item's flag and passes the item to the CountryRegionListener of SobotTMCountryDialog.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotCountryRegion;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMCountryDialog;

import java.util.List;

public class SobotTMCountryRegionAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<SobotCountryRegion> list;
    private SobotTMCountryDialog.CountryRegionListener listener;

    public SobotTMCountryRegionAdapter(Context mContext, List<SobotCountryRegion> list, SobotTMCountryDialog.CountryRegionListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Exposes the backing list itself, so callers can read or reset the select flags that the rows
     * display.
     */
    public List<SobotCountryRegion> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_exts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SobotCountryRegion item = list.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (item != null) {
            // Two spaces and a plus sign separate name and code: the name "X" with code 86 shows
            // "X  +86".
            viewHolder.tv_ext.setText(item.getName() + "  +" + item.getCallingCode());
            // The mark is read from the model on every bind, so recycled rows show the state of
            // their current item.
            if (item.isSelect()) {
                viewHolder.iv_exts.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_exts.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Only the tapped item is flagged here; the flags on other items are left
                        // as they were.
                        item.setSelect(true);
                        listener.selectCountryRegion(item);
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
