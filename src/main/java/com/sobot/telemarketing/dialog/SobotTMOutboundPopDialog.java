/*
 * Two-column picker for the outbound caller number, built in code. The left column lists the
 * routes' explicit rules. Tapping a rule with no children commits it at once; tapping one with
 * children loads them into rightList for the right column and remembers it as currentRule. Tapping
 * a right-hand item commits currentRule together with that child. Each commit keeps a single
 * hasSet flag per level through markOnly and reports routes, rule and child to popItemClick.
 */
package com.sobot.telemarketing.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.telemarketing.adapter.SobotTMRulesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 外显号码选择弹窗：左列是外显规则，右列是所选规则的下级（规则 "2" 为外显方案，"3" 为外显号码）。
 * 点一个没有下级的规则、或点右列一项时，标记为已设置并回调 onPopItemClick。
 */
public class SobotTMOutboundPopDialog {

    private final SobotOutboundRoutesEntity routes;
    private final PopItemClick popItemClick;
    private final PopupWindow popWindow;
    /**
     * Backs the right adapter and is refilled in place by showChildren.
     */
    private final List<SobotExplicitRuleEntity> rightList = new ArrayList<>();
    private final SobotTMRulesAdapter leftAdapter;
    private final SobotTMRulesAdapter rightAdapter;
    /**
     * The rule whose children are shown on the right. It stays null until the opening loop finds a
     * rule with hasSet or the user taps a rule on the left.
     */
    private SobotExplicitRuleEntity currentRule;

    public SobotTMOutboundPopDialog(Context context, SobotOutboundRoutesEntity routes, PopItemClick popItemClick) {
        this.routes = routes;
        this.popItemClick = popItemClick;
        // A null rule list becomes an empty one, so both the left adapter and the opening loop
        // have something to iterate.
        List<SobotExplicitRuleEntity> rules = routes.getExplicitRule() != null ? routes.getExplicitRule() : new ArrayList<SobotExplicitRuleEntity>();

        leftAdapter = new SobotTMRulesAdapter(context, rules, true, new SobotTMRulesAdapter.ItemOnclickListener() {
            @Override
            public void itemClick(SobotExplicitRuleEntity entity) {
                currentRule = entity;
                List<SobotExplicitRuleEntity> children = childrenOf(entity);
                // A rule without children is committed at once: it becomes the only marked rule,
                // the right column is emptied, and the callback gets null as the child.
                if (children == null) {
                    // Marking goes through routes.getExplicitRule() again; when that getter
                    // returns null, markOnly simply does nothing.
                    markOnly(routes.getExplicitRule(), entity);
                    leftAdapter.notifyDataSetChanged();
                    showChildren(null);
                    if (SobotTMOutboundPopDialog.this.popItemClick != null) {
                        SobotTMOutboundPopDialog.this.popItemClick.onPopItemClick(routes, entity, null);
                    }
                } else {
                    // A rule with children is only previewed; no flags change and nothing is
                    // reported until a child is tapped.
                    showChildren(children);
                }
            }
        });
        rightAdapter = new SobotTMRulesAdapter(context, rightList, false, new SobotTMRulesAdapter.ItemOnclickListener() {
            @Override
            public void itemClick(SobotExplicitRuleEntity entity) {
                // Ignores right-column taps when no rule has been remembered yet.
                if (currentRule == null) {
                    return;
                }
                // Both levels are marked: currentRule among the rules, and the tapped child among
                // currentRule's children as returned by childrenOf, which is the list rightList
                // was filled from.
                markOnly(routes.getExplicitRule(), currentRule);
                markOnly(childrenOf(currentRule), entity);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                if (SobotTMOutboundPopDialog.this.popItemClick != null) {
                    SobotTMOutboundPopDialog.this.popItemClick.onPopItemClick(routes, currentRule, entity);
                }
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xFFFFFFFF);
        RecyclerView left = new RecyclerView(context);
        left.setLayoutManager(new LinearLayoutManager(context));
        left.setAdapter(leftAdapter);
        RecyclerView right = new RecyclerView(context);
        right.setLayoutManager(new LinearLayoutManager(context));
        right.setAdapter(rightAdapter);
        // Each column gets width 0 and weight 1, so the two split the popup's width evenly.
        content.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        popWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popWindow.setOutsideTouchable(true);

        // 打开时右列显示当前已设置规则的下级
        for (SobotExplicitRuleEntity rule : rules) {
            if (rule.isHasSet()) {
                currentRule = rule;
                showChildren(childrenOf(rule));
            }
        }
    }

    /**
     * 规则 "2" 的下级是外显方案，"3" 的下级是外显号码，其它规则没有下级（返回 null）。
     */
    private List<SobotExplicitRuleEntity> childrenOf(SobotExplicitRuleEntity rule) {
        if ("2".equals(rule.getCode())) {
            // A missing list comes back as a new empty list rather than null, so rules 2 and 3
            // still count as having children and show an empty right column.
            return routes.getExplicitSchema() != null ? routes.getExplicitSchema() : new ArrayList<SobotExplicitRuleEntity>();
        } else if ("3".equals(rule.getCode())) {
            return routes.getExplicitNumbers() != null ? routes.getExplicitNumbers() : new ArrayList<SobotExplicitRuleEntity>();
        }
        return null;
    }

    private void showChildren(List<SobotExplicitRuleEntity> children) {
        rightList.clear();
        if (children != null) {
            rightList.addAll(children);
        }
        // The adapter is notified even for null children, so a column left over from an earlier
        // rule is cleared.
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Sets hasSet on the chosen item, compared by identity, and clears it on all others; a null
     * list is ignored.
     */
    private static void markOnly(List<SobotExplicitRuleEntity> list, SobotExplicitRuleEntity chosen) {
        if (list != null) {
            for (SobotExplicitRuleEntity item : list) {
                item.setHasSet(item == chosen);
            }
        }
    }

    public PopupWindow getPopWindow() {
        return popWindow;
    }

    public interface PopItemClick {
        void onPopItemClick(SobotOutboundRoutesEntity routesEntity, SobotExplicitRuleEntity rule, SobotExplicitRuleEntity child);
    }
}
