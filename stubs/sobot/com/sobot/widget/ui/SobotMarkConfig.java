// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui;

/**
 * Process-wide switch marks kept as bits of one int; every mark starts off. A mark is a power of two
 * (callers use 1, 4 and 16).
 */
public class SobotMarkConfig {

    private static volatile int marks = 0;

    public static synchronized void setON_OFF(int markConfig, boolean onOff) {
        if (onOff) {
            marks |= markConfig;
        } else {
            marks &= ~markConfig;
        }
    }

    public static boolean getON_OFF(int markConfig) {
        return (marks & markConfig) != 0;
    }
}
