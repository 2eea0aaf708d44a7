/*
 * Lists summary classifications for a picker, highlighting a search term inside each name and
 * code, and lets the user either tick an item or open it. The owner supplies the list, a
 * level-limit setting and a listener; setDate changes the search term and rebinds every row. The
 * level limit decides for each row whether the checkbox is shown and tappable. With 0, any item
 * can be ticked through onItemCheck; with 1, only items without child directories show a box, and
 * that box cannot be tapped. When a listener is set, a tap on the whole row goes to onItemClick,
 * and items with children also show an arrow.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.telemarketing.R;

import java.util.List;

public class SobotTMClassifyAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<SobotSummaryClassifies> list;
    private OnItemClickListener itemClickListener;
    /**
     * 0 lets items at any level be ticked, and 1 shows the box only on items without children; for
     * other values, binding sets neither the checkbox's visibility nor its clickability.
     */
    private int summaryClassificationLevelLimit;
    /**
     * Search term to highlight; while it is empty, contains() still matches and the span covers
     * zero characters, so nothing is coloured.
     */
    private String select="";
    public SobotTMClassifyAdapter(Context mContext, List<SobotSummaryClassifies> list,int summaryClassificationLevelLimit, OnItemClickListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.summaryClassificationLevelLimit=summaryClassificationLevelLimit;
        this.itemClickListener = listener;
    }

    /**
     * Returns the same list the adapter renders; callers that edit it must notify the adapter for
     * rows to change.
     */
    public List<SobotSummaryClassifies> getList() {
        return list;
    }
    /**
     * Sets the highlight term and redraws every row; the list itself is not filtered.
     */
    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_classify, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SobotSummaryClassifies item = list.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (item != null) {
            String classfiyName=item.getClassifyName();
            // Only the first match is coloured: for the name "Call Centre" and the term "Centre",
            // indexOf gives 5 and the span runs from 5 to 11.
            SpannableString classspan = new SpannableString(classfiyName);
            if(classfiyName.contains(select)){
                classspan.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), classfiyName.indexOf(select),classfiyName.indexOf(select)+select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.tv_classify_name.setText(classspan);
            // The checked state is read from the model on every bind, not kept from the CheckBox's
            // own toggled state.
            viewHolder.cb_group.setChecked(item.isChecked());
                if (summaryClassificationLevelLimit==0) {
                //任意层级都可勾选
                    viewHolder.cb_group.setVisibility(View.VISIBLE);
                viewHolder.cb_group.setClickable(true);
                // The box forwards the item and the position captured at bind time, so the
                // position belongs to this bind rather than being looked up at tap time.
                viewHolder.cb_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemCheck(item, position);
                        }
                    }
                });
            } else if (summaryClassificationLevelLimit==1){
                // In this mode the box is display-only: items without children show their checked
                // state and items with children hide the box.
                viewHolder.cb_group.setClickable(false);
                if (item.isHasSonDirectory()) {
                    viewHolder.cb_group.setVisibility(View.GONE);
                } else {
                    viewHolder.cb_group.setVisibility(View.VISIBLE);
                }
            }
            // The code gets the same first-match highlight as the name; an empty code hides the
            // code view.
            if (!TextUtils.isEmpty(item.getClassifyCode())) {
                String classCode=item.getClassifyCode();
                SpannableString spancode = new SpannableString(classCode);
                if(classCode.contains(select)){
                    spancode.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")), classCode.indexOf(select),classCode.indexOf(select)+select.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_classfiy_code.setText(spancode);
                viewHolder.tv_classfiy_code.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_classfiy_code.setVisibility(View.GONE);
            }
            // The arrow is shown only for items that have child directories.
            if (item.isHasSonDirectory()) {
                viewHolder.iv_arrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_arrow.setVisibility(View.GONE);
            }

            // Row taps go to onItemClick, separately from the checkbox taps wired above.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, position);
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
        private TextView tv_classify_name;
        private TextView tv_classfiy_code;
        private CheckBox cb_group;
        private ImageView iv_arrow;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_classify_name = itemView.findViewById(R.id.tv_classify_name);
            tv_classfiy_code = itemView.findViewById(R.id.tv_classfiy_code);
            cb_group = itemView.findViewById(R.id.cb_group);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Callbacks for the two gestures on a row; both receive the item and its position at bind
     * time.
     */
    public interface OnItemClickListener {
        void onItemCheck(SobotSummaryClassifies item, int postion);

        void onItemClick(SobotSummaryClassifies item, int postion);
    }
}
