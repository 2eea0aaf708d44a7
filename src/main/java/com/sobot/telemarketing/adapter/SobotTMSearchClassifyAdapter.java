/*
 * Shows summary classification search results in a RecyclerView, drawing each item as its name or
 * its full parent path, plus its code, with the current search text tinted in both. The caller
 * hands in the visible result list and the full classification list; the full list is only read to
 * walk parent ids when building paths. A level-limit value chosen at construction decides whether
 * the row checkbox can be tapped or only marks leaf items. Taps go to the listener with the item
 * and its bound position, and setDate stores the search text and redraws every row.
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

import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.telemarketing.R;

import java.util.List;

public class SobotTMSearchClassifyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<SobotSummaryClassifies> list;
    /**
     * Full classification set that getParendPath searches to resolve parent ids; it is never shown
     * directly.
     */
    private List<SobotSummaryClassifies> allData;

    /**
     * 0 makes the checkbox tappable on every row; 1 makes it display-only and shows it only on
     * items with no children; other values leave the checkbox as the reused view last had it.
     */
    private int summaryClassificationLevelLimit;

    private OnItemClickListener itemClickListener;

    //数据中匹配的关键字
    private String select = "";

    public SobotTMSearchClassifyAdapter(Context mContext, List<SobotSummaryClassifies> list, List<SobotSummaryClassifies> allData, int summaryClassificationLevelLimit, OnItemClickListener itemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.allData = allData;
        this.summaryClassificationLevelLimit = summaryClassificationLevelLimit;
        this.itemClickListener = itemClickListener;
    }

    public List<SobotSummaryClassifies> getList() {
        return list;
    }

    /**
     * Stores the search keyword and rebinds all rows so the tint moves to the new match; the list
     * itself is not filtered here.
     */
    public void setDate(String select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_select_classify, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int index) {
        // The index captured here is the one handed to both listener callbacks, so it is the
        // position at bind time, not at tap time.
        final SobotSummaryClassifies checkin = list.get(index);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (checkin != null) {
            String showName = checkin.getClassifyName();
            // 获取父级
            if (!"1".equals(checkin.getClassifyParentId())) {
                // Items whose parent id is not "1" show a slash-joined path from the top ancestor
                // down, e.g. C under B under A gives "A/B/C".
                showName = getParendPath(checkin);
            }
            SpannableString title = new SpannableString(showName);
            // indexOf returns the first occurrence only, so a keyword that appears twice is tinted
            // once.
            if (showName.contains(select)) {
                title.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                        showName.indexOf(select),
                        showName.indexOf(select) + select.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.tv_classify_name.setText(title);
            // Checked state comes from the model and the adapter never flips it, so the listener
            // must update the model and rebind for a tick to change.
            viewHolder.cb_group.setChecked(checkin.isChecked());
            if (summaryClassificationLevelLimit == 0) {
                viewHolder.cb_group.setVisibility(View.VISIBLE);
                viewHolder.cb_group.setClickable(true);
                viewHolder.cb_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onSearchItemCheck(checkin, index);
                        }
                    }
                });
            } else if (summaryClassificationLevelLimit == 1) {
                // Clicks on the checkbox are turned off here, so the mark is display-only and taps
                // reach the row listener instead.
                viewHolder.cb_group.setClickable(false);
                //判断该分类是否为最小子级
                if (checkin.isHasSonDirectory()) {
                    viewHolder.cb_group.setVisibility(View.GONE);
                } else {
                    viewHolder.cb_group.setVisibility(View.VISIBLE);
                }
            }

            // The code line is hidden when empty, and when shown it is tinted the same way as the
            // name if the keyword occurs in it.
            if (!TextUtils.isEmpty(checkin.getClassifyCode())) {
                String classifyCode = checkin.getClassifyCode();
                SpannableString title2 = new SpannableString(classifyCode);
                if (classifyCode.contains(select)) {
                    title2.setSpan(new ForegroundColorSpan(Color.parseColor("#09AEB0")),
                            classifyCode.indexOf(select),
                            classifyCode.indexOf(select) + select.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_classfiy_code.setText(title2);
                viewHolder.tv_classfiy_code.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_classfiy_code.setVisibility(View.GONE);
            }

            //判断是否有子分类
            if (checkin.isHasSonDirectory()) {
                viewHolder.iv_arrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_arrow.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSearchItemClick(checkin, index);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 获取父级目录
     */
    private String getParendPath(SobotSummaryClassifies last) {
        // Recurses upward, prefixing each found parent's own path. It stops at a parent id of "-1"
        // or when no entry in allData has that id, and in either case this item's name stands
        // alone at that level. Only the first matching entry is used.
        String path = last.getClassifyName();
        if (!"-1".equals(last.getClassifyParentId())) {//-1为根节点
            for (int i = 0; i < allData.size(); i++) {
                if (last.getClassifyParentId().equals(allData.get(i).getId())) {
                    path = getParendPath(allData.get(i)) + "/" + path;
                    break;
                }
            }
        }
        return path;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_classify_name;
        private TextView tv_classfiy_code;
        private CheckBox cb_group;
        private ImageView iv_arrow;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_classify_name = (TextView) itemView.findViewById(R.id.tv_classify_name);
            tv_classfiy_code = (TextView) itemView.findViewById(R.id.tv_classfiy_code);
            cb_group = (CheckBox) itemView.findViewById(R.id.cb_group);
            iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Callbacks for a row tap and, when the limit is 0, a checkbox tap; both receive the model and
     * its bound position.
     */
    public interface OnItemClickListener {
        void onSearchItemClick(SobotSummaryClassifies select, int index);

        void onSearchItemCheck(SobotSummaryClassifies select, int index);
    }
}
