/*
 * Callback for a confirm dialog's left and right buttons, each given the dialog.
 */
package com.caltavex.pjsip.inter;

import android.app.Dialog;

public interface OnComfirmDialogClickListener {

    public void onLeftClick(Dialog dialog);

    public void onRightClick(Dialog dialog);
}
