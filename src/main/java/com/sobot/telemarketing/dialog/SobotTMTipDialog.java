/*
 * Acknowledge-only prompt on the common call dialog: title and message go to the base with both
 * button texts null, and the right button is relabelled after the base view is built.
 */
package com.sobot.telemarketing.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.telemarketing.R;

/**
 * 只有一个“知道了”按钮的提示框（标题 + 内容）。
 */
public class SobotTMTipDialog extends SobotCallCommonDialog {

    public SobotTMTipDialog() {
        super();
    }

    public SobotTMTipDialog(String title, String message) {
        super(title, message, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base builds the view, so this label overrides any the base set.
        setRightBtnText(getString(R.string.call_tip_known));
        return view;
    }
}
