package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.telemarketing.R;

/**
 * 绑定手机号输入框，确定后回传输入的号码（不能为空）。
 */
public class SobotTMPhoneDialog extends SobotTMBottomDialog {

    private PhoneListener listener;
    private String phone;
    private LinearLayout sobot_container;
    private EditText et_input;

    public SobotTMPhoneDialog(Activity activity, PhoneListener listener, String phone) {
        super(activity);
        this.listener = listener;
        this.phone = phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        if (et_input != null) {
            et_input.setText(phone);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.tm_dialog_input;
    }

    @Override
    protected View getDialogContainer() {
        if (sobot_container == null) {
            sobot_container = findViewById(R.id.sobot_container);
        }
        return sobot_container;
    }

    @Override
    protected void initView() {
        TextView sobot_tv_title = findViewById(R.id.sobot_tv_title);
        sobot_tv_title.setText(R.string.sobot_please_input_phone_number);
        et_input = findViewById(R.id.et_input);
        et_input.setInputType(InputType.TYPE_CLASS_PHONE);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_input.getText().toString().trim();
                if (text.length() == 0) {
                    et_input.setError(getContext().getString(R.string.sobot_please_input_phone_number));
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.setPhone(text);
                }
            }
        });
    }

    @Override
    protected void initData() {
        et_input.setText(phone);
    }

    public interface PhoneListener {
        void setPhone(String phone);
    }
}
