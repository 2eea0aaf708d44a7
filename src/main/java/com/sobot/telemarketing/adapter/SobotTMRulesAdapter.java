/*
 * Lists outbound display-number rules, with isLeft choosing between two display modes. Each row's
 * text is chosen by priority: the number (with the nickname in parentheses when present), else the
 * plan name, else the entry name in left mode only, else empty. Rows whose hasSet flag is true are
 * marked selected, bold and with the check icon, though in left mode a non-empty code other than
 * "1" hides the icon. Taps are forwarded to ItemOnclickListener without changing any state here.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.telemarketing.R;

import java.util.List;

public class SobotTMRulesAdapter extends RecyclerView.Adapter {


    private Context mContext;
    /**
     * Fixed at construction; it decides both whether the plain name is used as a fallback and
     * whether the code check can hide the icon.
     */
    private boolean isLeft;//处于左侧或右侧外显号码
    private List<SobotExplicitRuleEntity> list;
    private ItemOnclickListener listener;


    public SobotTMRulesAdapter(Context mContext, List<SobotExplicitRuleEntity> list, boolean isLeft, ItemOnclickListener listener) {
        this.mContext = mContext;
        this.isLeft = isLeft;
        this.list = list;
        this.listener = listener;
    }


    public List<SobotExplicitRuleEntity> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_item_outbound_rules, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SobotExplicitRuleEntity entity = list.get(position);

        MyViewHolder myViewHolder = (MyViewHolder) holder;

        if (entity != null) {

            //左侧时名称不为空则展示名称
            String name = "";
            // Later checks overwrite earlier ones, so the last non-empty source wins; e.g. in left
            // mode with name "A", planName "B", number "123" and nickName "N", the row shows
            // "123(N)".
            if (isLeft && !TextUtils.isEmpty(list.get(position).getName())) {
                name = list.get(position).getName();
            }

            if (!TextUtils.isEmpty(list.get(position).getPlanName())) {//外显号码规则重命名 如果有重命名 优先重命名
                name = list.get(position).getPlanName();
            }
            // A nickname is only used together with a number; a nickname without a number is never
            // shown.
            if (!TextUtils.isEmpty(list.get(position).getNumber())) {//展示号码 优先展示号码
                name = list.get(position).getNumber();
                if (!TextUtils.isEmpty(list.get(position).getNickName())) {
                    name = list.get(position).getNumber() + "(" + list.get(position).getNickName() + ")";
                }
            }

            myViewHolder.call_rules_name.setText(name);

            // The row's selected state, icon and typeface are set in both branches so recycled
            // rows reset correctly.
            if (entity.isHasSet()) {
                myViewHolder.itemView.setSelected(true);
                myViewHolder.iv_exts.setVisibility(View.VISIBLE);
                myViewHolder.call_rules_name.setTypeface(null, Typeface.BOLD);
            } else {
                myViewHolder.itemView.setSelected(false);
                myViewHolder.iv_exts.setVisibility(View.GONE);
                myViewHolder.call_rules_name.setTypeface(null, Typeface.NORMAL);
            }
            //处于左侧外显规则时需要判断权限
            if (isLeft && !TextUtils.isEmpty(entity.getCode()) && !"1".equals(entity.getCode())) {//code 不为空且不为 1 时隐藏选中标识
                // This runs after the hasSet branch, so it overrides an icon made visible there; a
                // null or empty code leaves the icon as hasSet set it.
                myViewHolder.iv_exts.setVisibility(View.GONE);
            }

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No flag is changed here; what a tap does is left entirely to the listener.
                    if (listener != null) {
                        listener.itemClick(entity);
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

        private TextView call_rules_name;
        private ImageView iv_exts;

        public MyViewHolder(View view) {
            super(view);
            call_rules_name = view.findViewById(R.id.call_rules_name);
            iv_exts = view.findViewById(R.id.iv_exts);
        }
    }

    public interface ItemOnclickListener {
        void itemClick(SobotExplicitRuleEntity entity);

    }
}
