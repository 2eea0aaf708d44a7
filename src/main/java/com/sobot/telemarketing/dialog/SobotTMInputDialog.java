/*
 * Base for one-line text dialogs. initView wires the title and the two buttons, and initData puts
 * the stored prefill into the input box. Subclasses implement onConfirm.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sobot.telemarketing.R;

/**
 * 单行输入弹窗（布局 tm_dialog_input）：标题、预填的输入框、取消和确定；确定时把去掉首尾空白的输入交给 onConfirm。
 */
public abstract class SobotTMInputDialog extends SobotTMBottomDialog {

    private int titleRes;
    private String text;
    protected EditText et_input;

    public SobotTMInputDialog(Activity activity, int titleRes, String text) {
        super(activity);
        this.titleRes = titleRes;
        this.text = text;
    }

    /**
     * 换预填的文字；输入框已建好时一并刷新。
     */
    protected void setInputText(String text) {
        this.text = text;
        // Before onCreate, et_input is still null, so the text is only stored and initData applies
        // it later.
        if (et_input != null) {
            et_input.setText(text);
        }
    }

    /**
     * 点确定时调用，由子类决定是否关闭。
     */
    protected abstract void onConfirm(String text);

    @Override
    protected int getLayout() {
        return R.layout.tm_dialog_input;
    }

    @Override
    protected void initView() {
        TextView sobot_tv_title = findViewById(R.id.sobot_tv_title);
        // titleRes is a string resource id, so setText resolves it; it must refer to an existing
        // string.
        sobot_tv_title.setText(titleRes);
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
                // Confirm never closes the dialog itself, so a subclass can keep it open to reject
                // the input, while cancel always closes it.
                onConfirm(et_input.getText().toString().trim());
            }
        });
    }

    @Override
    protected void initData() {
        et_input.setText(text);
    }
}
