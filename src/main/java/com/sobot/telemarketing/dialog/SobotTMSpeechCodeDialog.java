package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.telemarketing.R;

/**
 * 话术语种（语言代码）输入框，确定后回传输入的代码。
 */
public class SobotTMSpeechCodeDialog extends SobotTMBottomDialog {

    private SpeechCodeListener listener;
    private String code;
    private LinearLayout sobot_container;
    private EditText et_input;

    public SobotTMSpeechCodeDialog(Activity activity, SpeechCodeListener listener, String code) {
        super(activity);
        this.listener = listener;
        this.code = code;
    }

    public void setCode(String code) {
        this.code = code;
        if (et_input != null) {
            et_input.setText(code);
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
        sobot_tv_title.setText(R.string.call_speech_code_tip_top);
        et_input = findViewById(R.id.et_input);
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
                dismiss();
                if (listener != null) {
                    listener.setType(text);
                }
            }
        });
    }

    @Override
    protected void initData() {
        et_input.setText(code);
    }

    public interface SpeechCodeListener {
        void setType(String code);
    }
}
