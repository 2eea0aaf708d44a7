/*
 * Builds a popup menu in code. The constructor lays out one padded TextView row per item in a
 * vertical white LinearLayout and wraps that in a focusable PopupWindow that can be closed by
 * touching outside it. Each row reports its item and its index to popItemClick. The class never
 * shows or dismisses the window itself; callers reach it through getPopWindow.
 */
package com.sobot.telemarketing.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.telemarketing.R;

import java.util.List;

/**
 * 下拉菜单：每个 SobotActionItem 一行，选中项用主题色加粗；点一行回调 onPopItemClick(item, 位置)。
 * showIcon 时在文字左侧画 item 的图标，showChecked 时标出选中项。
 */
public class SobotTMMoreMenuPop {

    protected Context context;
    protected List<SobotActionItem> items;
    protected PopItemClick popItemClick;
    private PopupWindow popWindow;

    /**
     * The public form sizes the popup to its content; the protected overload lets subclasses pass
     * a fixed width instead.
     */
    public SobotTMMoreMenuPop(Context context, List<SobotActionItem> items, boolean showIcon, boolean showChecked, PopItemClick popItemClick) {
        this(context, items, showIcon, showChecked, ViewGroup.LayoutParams.WRAP_CONTENT, popItemClick);
    }

    protected SobotTMMoreMenuPop(Context context, List<SobotActionItem> items, boolean showIcon, boolean showChecked, int width, PopItemClick popItemClick) {
        this.context = context;
        this.items = items;
        this.popItemClick = popItemClick;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        // 12dp of padding on every side of each row, converted to pixels for the screen density.
        int padding = dp(12);
        for (int i = 0; i < items.size(); i++) {
            final SobotActionItem item = items.get(i);
            final int position = i;
            TextView row = new TextView(context);
            row.setText(item.getmTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A row is highlighted only when showChecked is on and the item's own checked flag is
            // set; otherwise it uses the gray, normal style.
            boolean checked = showChecked && item.isChecked();
            row.setTextColor(context.getResources().getColor(checked ? R.color.sobot_call_theme_color : R.color.call_wenzi_gray1));
            row.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
            Drawable icon = showIcon ? item.getDrawable() : null;
            if (icon != null) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its intrinsic size.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                row.setCompoundDrawables(icon, null, null, null);
                row.setCompoundDrawablePadding(dp(8));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time through the outer instance, so a value
                    // reassigned later is used; with null, a click does nothing.
                    if (SobotTMMoreMenuPop.this.popItemClick != null) {
                        SobotTMMoreMenuPop.this.popItemClick.onPopItemClick(item, position);
                    }
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The last argument makes the window focusable. Together with a background drawable and
        // setOutsideTouchable, this lets a touch outside the popup close it.
        popWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popWindow.setOutsideTouchable(true);
    }

    /**
     * Converts dp to pixels with the context's display metrics and truncates toward zero; for
     * example, 12dp at density 2.0 gives 24 px.
     */
    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public PopupWindow getPopWindow() {
        return popWindow;
    }

    public interface PopItemClick {
        void onPopItemClick(SobotActionItem item, int position);
    }
}
