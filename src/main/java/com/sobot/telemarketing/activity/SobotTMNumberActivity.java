/*
 * Collects a phone number from a dial pad and starts an outbound call. Every child of every pad
 * row goes to onClick. A tap appends the view's text, delete removes the last character, and call
 * trims the number, checks the stored login status and the floating call window, then opens the
 * call page. A long press on delete clears the number.
 */
package com.sobot.telemarketing.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

/**
 * 拨号盘：输入号码后在通话页外呼（SobotTMStatusActivity.initIntent(ctx, "", 号码)）。
 * 与任务外呼相同，话后处理（4）、系统锁定（98）、签出（0）状态和通话中不能外呼。
 */
public class SobotTMNumberActivity extends SobotTMBaseActivity implements View.OnClickListener {

    private TextView tv_number;

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_number;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.call_dial_title));
        tv_number = findViewById(R.id.tv_number);
        TableLayout pad = findViewById(R.id.tl_dial_pad);
        // Each pad row must be a ViewGroup, or the cast throws. Each key's label text is exactly
        // what gets appended.
        for (int i = 0; i < pad.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(this);
            }
        }
        View iv_delete = findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        iv_delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tv_number.setText("");
                return true;
            }
        });
        findViewById(R.id.btn_call).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The displayed text is the only store of the number; no separate buffer is kept.
        String number = tv_number.getText().toString();
        if (v.getId() == R.id.iv_delete) {
            if (number.length() > 0) {
                tv_number.setText(number.substring(0, number.length() - 1));
            }
        } else if (v.getId() == R.id.btn_call) {
            call(number.trim());
        } else if (v instanceof TextView) {
            tv_number.setText(number + ((TextView) v).getText());
        }
    }

    private void call(String number) {
        if (number.length() == 0) {
            SobotToastUtil.showToast(this, getString(R.string.sobot_please_input_phone_number));
            return;
        }
        // A missing status reads as "0", so calling is refused as signed out until a status is
        // stored.
        String loginStatus = SobotTMSharedPreferencesUtils.getInstance(this).get("sobot_call_loginStatus", "0");
        if ("4".equals(loginStatus)) {
            SobotToastUtil.showToast(this, getString(R.string.sobot_error_switch_status));
        } else if ("98".equals(loginStatus)) {
            SobotToastUtil.showToast(this, getString(R.string.call_str_system_Lock_toast));
        } else if ("0".equals(loginStatus)) {
            SobotToastUtil.showToast(this, getString(R.string.sobot_call_error_hint));
        } else if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
            SobotToastUtil.showCustomToast(this, getString(R.string.sobot_seat_calling));
        } else {
            Intent intent = SobotTMStatusActivity.initIntent(this, "", number);
            // CLEAR_TOP with SINGLE_TOP reuses a call page already in the task instead of stacking
            // another; this dial page then finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
