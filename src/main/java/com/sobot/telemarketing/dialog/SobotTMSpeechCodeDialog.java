/*
 * Edits a speech code in the shared input dialog, prefilled from the constructor or setCode;
 * confirming dismisses the dialog and passes the text to the listener's setType.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;

import com.sobot.telemarketing.R;

/**
 * 话术语种（语言代码）输入框，确定后回传输入的代码。
 */
public class SobotTMSpeechCodeDialog extends SobotTMInputDialog {

    private SpeechCodeListener listener;

    public SobotTMSpeechCodeDialog(Activity activity, SpeechCodeListener listener, String code) {
        super(activity, R.string.call_speech_code_tip_top, code);
        this.listener = listener;
    }

    public void setCode(String code) {
        setInputText(code);
    }

    @Override
    protected void onConfirm(String text) {
        // No emptiness check here, so a blank entry is passed on as is.
        dismiss();
        if (listener != null) {
            listener.setType(text);
        }
    }

    public interface SpeechCodeListener {
        void setType(String code);
    }
}
