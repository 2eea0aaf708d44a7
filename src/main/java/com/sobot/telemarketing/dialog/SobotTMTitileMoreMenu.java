/*
 * Title-bar menu on the shared popup; only TYPE_BOTTOM_CIRCULAR changes the base look, giving both
 * the content view and the window a white background with rounded bottom corners.
 */
package com.sobot.telemarketing.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.sobot.callbase.dialog.SobotActionItem;

import java.util.List;

/**
 * 标题栏的坐席状态菜单；TYPE_BOTTOM_CIRCULAR 时菜单下边为圆角。
 */
public class SobotTMTitileMoreMenu extends SobotTMMoreMenuPop {

    public static final int TYPE_BOTTOM_CIRCULAR = 1;

    public SobotTMTitileMoreMenu(Context context, List<SobotActionItem> items, int type, boolean showIcon, PopItemClick popItemClick) {
        super(context, items, showIcon, true, popItemClick);
        if (type == TYPE_BOTTOM_CIRCULAR) {
            float r = dp(8);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            // Radii run top-left, top-right, bottom-right, bottom-left as x/y pairs, so only the
            // two bottom corners get r.
            background.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
            getPopWindow().getContentView().setBackground(background);
            getPopWindow().setBackgroundDrawable(background);
        }
    }
}
