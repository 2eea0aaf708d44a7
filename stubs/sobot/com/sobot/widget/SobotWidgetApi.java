// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget;

import com.sobot.widget.ui.SobotMarkConfig;

/**
 * Entry point of the widget library: switch marks (single-bit flags, see {@link SobotMarkConfig}).
 */
public class SobotWidgetApi {

    public static void setSwitchMarkStatus(int markConfig, boolean onOff) {
        SobotMarkConfig.setON_OFF(markConfig, onOff);
    }

    public static boolean getSwitchMarkStatus(int markConfig) {
        return SobotMarkConfig.getON_OFF(markConfig);
    }
}
