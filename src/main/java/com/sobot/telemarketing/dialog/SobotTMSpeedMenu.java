/*
 * Playback-speed popup that forwards its items, caller-supplied width and click callback to the
 * shared menu popup, with the two flags fixed at false and true.
 */
package com.sobot.telemarketing.dialog;

import android.content.Context;

import com.sobot.callbase.dialog.SobotActionItem;

import java.util.List;

/**
 * 录音播放倍速菜单，宽度由调用方给出（像素）。
 */
public class SobotTMSpeedMenu extends SobotTMMoreMenuPop {

    public SobotTMSpeedMenu(Context context, List<SobotActionItem> items, int width, PopItemClick popItemClick) {
        super(context, items, false, true, width, popItemClick);
    }
}
