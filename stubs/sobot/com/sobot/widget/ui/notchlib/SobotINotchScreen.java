// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.notchlib;

import android.graphics.Rect;

import java.util.List;

/**
 * Types of the notch (display cutout) helper.
 */
public interface SobotINotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        /** Cutout rectangles in window coordinates; empty when there is no notch. */
        public List<Rect> notchRects;
    }
}
