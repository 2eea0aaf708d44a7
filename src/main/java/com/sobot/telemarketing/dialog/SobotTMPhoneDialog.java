/*
 * Collects a phone number in the shared input dialog: initView switches the field to the phone
 * keypad, and onConfirm either flags empty text on the field or dismisses and hands the text to
 * the listener.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.text.InputType;

import com.sobot.telemarketing.R;

/**
 * 绑定手机号输入框，确定后回传输入的号码（不能为空）。
 */
public class SobotTMPhoneDialog extends SobotTMInputDialog {

    private PhoneListener listener;

    public SobotTMPhoneDialog(Activity activity, PhoneListener listener, String phone) {
        super(activity, R.string.sobot_please_input_phone_number, phone);
        this.listener = listener;
    }

    public void setPhone(String phone) {
        setInputText(phone);
    }

    @Override
    protected void initView() {
        super.initView();
        et_input.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void onConfirm(String text) {
        // Empty input leaves the dialog open with the prompt shown as a field error; the listener
        // is not called.
        if (text.length() == 0) {
            et_input.setError(getContext().getString(R.string.sobot_please_input_phone_number));
            return;
        }
        dismiss();
        if (listener != null) {
            listener.setPhone(text);
        }
    }

    public interface PhoneListener {
        void setPhone(String phone);
    }
}
