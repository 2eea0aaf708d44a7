/*
 * Edits a call-record filter and hands it back to the caller. initData seeds the four filter
 * fields from the incoming extras. Each click changes one field, and refresh then redraws the time
 * label and the option highlights. The time range comes from the calendar page through
 * onActivityResult. Confirm packs the fields into the result intent and finishes, turning null
 * strings into empty ones.
 */
package com.sobot.telemarketing.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.sobot.telemarketing.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通话记录筛选：通话时间（在 SobotTMCalenderActivity 里选区间）、通话类型、接听状态。
 * 收到并返回 startTime / endTime（毫秒，0 为不限）、callType、answerStatus（空为全部），结果码 4444。
 */
public class SobotTMCustomPickActivity extends SobotTMBaseActivity implements View.OnClickListener {

    /**
     * Set only on confirm; leaving by the back button keeps the platform's default cancelled
     * result, so the caller's filter stays unchanged.
     */
    public static final int RESULT_CODE_PICK = 4444;
    /**
     * Matched in onActivityResult to recognize the calendar page's reply.
     */
    private static final int REQUEST_CODE_CALENDER = 1;

    //通话类型：2 呼入，3 呼出
    private static final String CALL_TYPE_IN = "2";
    private static final String CALL_TYPE_OUT = "3";
    //接听状态（通话记录的 callResult）：3 已接听，2 未接听
    private static final String STATUS_ANSWERED = "3";
    private static final String STATUS_UNANSWERED = "2";

    private TextView tv_pick_time;
    private TextView tv_type_all, tv_type_in, tv_type_out;
    private TextView tv_status_all, tv_status_answered, tv_status_unanswered;

    /**
     * Epoch milliseconds; 0 means no bound on that side, and refresh and the calendar request both
     * test for > 0.
     */
    private long startTime;
    private long endTime;
    /**
     * Null when no extra was passed; refresh treats null like empty and marks the "all" option.
     */
    private String callType;
    private String answerStatus;

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_custom_pick;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.call_pick_title));
        tv_pick_time = findViewById(R.id.tv_pick_time);
        tv_type_all = findViewById(R.id.tv_type_all);
        tv_type_in = findViewById(R.id.tv_type_in);
        tv_type_out = findViewById(R.id.tv_type_out);
        tv_status_all = findViewById(R.id.tv_status_all);
        tv_status_answered = findViewById(R.id.tv_status_answered);
        tv_status_unanswered = findViewById(R.id.tv_status_unanswered);
        // The reset and confirm buttons are not kept in fields, so onClick tells them apart by id.
        for (View v : new View[]{tv_pick_time, tv_type_all, tv_type_in, tv_type_out, tv_status_all,
                tv_status_answered, tv_status_unanswered, findViewById(R.id.btn_reset), findViewById(R.id.btn_confirm)}) {
            v.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra falls back to 0, which means unlimited.
        startTime = intent.getLongExtra("startTime", 0);
        endTime = intent.getLongExtra("endTime", 0);
        callType = intent.getStringExtra("callType");
        answerStatus = intent.getStringExtra("answerStatus");
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_pick_time) {
            Intent intent = new Intent(this, SobotTMCalenderActivity.class);
            // The calendar is sent -1, not 0, for a bound that is not set.
            intent.putExtra("startTime", startTime > 0 ? startTime : -1);
            intent.putExtra("endTime", endTime > 0 ? endTime : -1);
            startActivityForResult(intent, REQUEST_CODE_CALENDER);
            // Returns without calling refresh; the label changes only when the calendar replies.
            return;
        } else if (v == tv_type_all) {
            callType = "";
        } else if (v == tv_type_in) {
            callType = CALL_TYPE_IN;
        } else if (v == tv_type_out) {
            callType = CALL_TYPE_OUT;
        } else if (v == tv_status_all) {
            answerStatus = "";
        } else if (v == tv_status_answered) {
            answerStatus = STATUS_ANSWERED;
        } else if (v == tv_status_unanswered) {
            answerStatus = STATUS_UNANSWERED;
        } else if (v.getId() == R.id.btn_reset) {
            // Reset changes only the local state; the caller sees it only after confirm.
            startTime = 0;
            endTime = 0;
            callType = "";
            answerStatus = "";
        } else if (v.getId() == R.id.btn_confirm) {
            Intent data = new Intent();
            data.putExtra("startTime", startTime);
            data.putExtra("endTime", endTime);
            // Null fields go out as empty strings, so every extra in the result is non-null.
            data.putExtra("callType", callType == null ? "" : callType);
            data.putExtra("answerStatus", answerStatus == null ? "" : answerStatus);
            setResult(RESULT_CODE_PICK, data);
            finish();
            return;
        }
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 日历页返回码 1，startDate / endDate 为 -1 或 0 时表示未选；endDate 是那天的零点，结束时间取到那天的最后一毫秒
        if (requestCode == REQUEST_CODE_CALENDER && resultCode == 1 && data != null) {
            // Math.max folds both the -1 "not chosen" marker and a missing extra into 0.
            startTime = Math.max(0, data.getLongExtra("startDate", -1));
            endTime = Math.max(0, data.getLongExtra("endDate", -1));
            // Example: an endDate at midnight of a day becomes that midnight + 86,399,999 ms,
            // which is 23:59:59.999 the same day; 0 stays 0, so an open end stays unlimited.
            endTime = endTime > 0 ? endTime + 24 * 3600 * 1000L - 1 : 0;
            refresh();
        }
    }

    private void refresh() {
        // With only one bound set, the other side is left blank; a start alone gives "start ~ ".
        if (startTime > 0 || endTime > 0) {
            // Formats in the device's default time zone, so the shown day follows the phone's
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            tv_pick_time.setText((startTime > 0 ? format.format(new Date(startTime)) : "")
                    + " ~ " + (endTime > 0 ? format.format(new Date(endTime)) : ""));
        } else {
            tv_pick_time.setText(R.string.call_pick_time_unlimited);
        }
        // For an empty value or "2"/"3", exactly one option in the group is marked; any other
        // value from the intent marks none.
        mark(tv_type_all, callType == null || callType.length() == 0);
        mark(tv_type_in, CALL_TYPE_IN.equals(callType));
        mark(tv_type_out, CALL_TYPE_OUT.equals(callType));
        mark(tv_status_all, answerStatus == null || answerStatus.length() == 0);
        mark(tv_status_answered, STATUS_ANSWERED.equals(answerStatus));
        mark(tv_status_unanswered, STATUS_UNANSWERED.equals(answerStatus));
    }

    /**
     * Sets selected state, weight, colour and background together so the options never show a
     * mixed look.
     */
    private void mark(TextView option, boolean selected) {
        option.setSelected(selected);
        option.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        option.setTextColor(getResources().getColor(selected ? R.color.sobot_call_theme_color : R.color.call_wenzi_gray1));
        option.setBackgroundResource(selected ? R.drawable.sobot_call_v6_bg_search_f : R.drawable.draw_call_arrange_ractangle_gray_bg);
    }
}
