/*
 * Lets the user pick a date range on a calendar limited to 1 January 2013 through today in the
 * configured time zone, seeded from the startTime and endTime extras. The range-select callbacks
 * update startTime, endTime and the text under the calendar. The cancel action clears both bounds
 * to -1, and the done button returns them as startDate and endDate with result code 1 and closes.
 */
package com.sobot.telemarketing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.telemarketing.R;
import com.sobot.widget.ui.calenderview.Calendar;
import com.sobot.widget.ui.calenderview.CalendarLayout;
import com.sobot.widget.ui.calenderview.CalendarUtil;
import com.sobot.widget.ui.calenderview.CalendarView;

import java.util.TimeZone;

public class SobotTMCalenderActivity  extends SobotTMBaseActivity implements CalendarView.OnCalendarInterceptListener,
        CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener, View.OnClickListener{

    private TextView tv_date;
    private TextView tv_calender;
    private CalendarLayout mCalendarLayout;

    private CalendarView mCalendarView;
    private int mCalendarHeight;
    private Button done_button;
    private TextView tv_right;
    TextView sobot_text_title;
    /**
     * Range bounds in epoch milliseconds; -1 means unset, and 0 marks a start that was picked
     * without an end.
     */
    private long startTime = -1;
    private long endTime = -1;
    private String zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            startTime = getIntent().getLongExtra("startTime", -1);
            endTime = getIntent().getLongExtra("endTime", -1);
        }
        zone = CommonUtils.getTimeZone();
        done_button=findViewById(R.id.done_button);
        done_button.setOnClickListener(this);
        sobot_text_title=findViewById(R.id.sobot_text_title);
        sobot_text_title.setVisibility(View.VISIBLE);
        sobot_text_title.setText(R.string.call_pick_time_custom);
        tv_right=findViewById(R.id.sobot_tv_right);
        tv_right.setText(R.string.sobot_call_cancel);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_calender = (TextView) findViewById(R.id.tv_calender);
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        // When non-empty, the time zone from CommonUtils is copied into the static
        // CalendarUtil.zone and is also passed to setRange, so both the calendar dates and the
        // selectable range follow it.
        if (!TextUtils.isEmpty(zone)) {
            CalendarUtil.zone = zone;
        }
        mCalendarView =  findViewById(R.id.calendarView);
        mCalendarView.setOnCalendarRangeSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarInterceptListener(this);
        mCalendarHeight = dipToPx(this, 46);
        mCalendarView.setRange(2013, 1, 1,
                mCalendarView.getCurYear(),
                mCalendarView.getCurMonth(),
                mCalendarView.getCurDay(), zone);
        // Only positive extras preselect a bound, so a missing extra (-1) leaves that end open.
        if (startTime > 0) {
            mCalendarView.setSelectStartCalendar(CalendarUtil.getCalendarByLong(startTime));
        }
        if (endTime > 0) {
            mCalendarView.setSelectEndCalendar(CalendarUtil.getCalendarByLong(endTime));
        }
        // Scrolling is posted so that it runs after the view has been laid out.
        mCalendarView.post(new Runnable() {
            @Override
            public void run() {
                mCalendarView.scrollToCurrent();
            }
        });
    }
    /**
     * Rounds to the nearest pixel: 46 dp at density 2.0 gives 92 + 0.5 = 92.5, truncated to 92,
     * and at density 2.75 it gives 126.5 + 0.5 = 127.
     */
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    @Override
    protected void initData() {
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();
        String date=getResources().getString(R.string.call_date_formate);
        // Year and month are put into the yyyy and MM placeholders without zero padding, so month
        // 3 replaces MM with 3, not 03.
        tv_calender.setText(date.replace("yyyy",year+"").replace("MM",month+""));
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_custom_calender;
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {

    }

    @Override
    public void onMonthChange(final int year, final int month) {
        // runOnUiThread runs the title update at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String date=getResources().getString(R.string.call_date_formate);
                tv_calender.setText(date.replace("yyyy",year+"").replace("MM",month+""));
            }
        });
    }

    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
        Toast.makeText(this, "" + calendar.toString() + (isOutOfMinRange ? "小于最小选择范围" : "超过最大选择范围"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        if (!TextUtils.isEmpty(zone)) {
            // Sets the time zone on the shared static ymd formatter, and it stays set for any
            // later use of that formatter elsewhere.
            SobotDateUtils.ymd.setTimeZone(TimeZone.getTimeZone(zone));
        }
        if (isEnd) {
            endTime = calendar.getTimeInMillis();
            // An end picked without a positive start shows only the end after the slash.
            if (startTime > 0) {
                tv_date.setText(SobotDateUtils.ymd.format(startTime) +
                        " / " +SobotDateUtils.ymd.format(endTime) );
            } else {
                tv_date.setText(" / " +SobotDateUtils.ymd.format(endTime));
            }
        } else {
            // Tapping the current start again makes a one-day range, with end equal to start. Any
            // other first tap starts a new range and resets endTime to 0, which shows as "start /
            // " until an end is picked.
            if (startTime == calendar.getTimeInMillis()) {
                endTime = calendar.getTimeInMillis();
            } else {
                startTime = calendar.getTimeInMillis();
                endTime = 0;
            }
            if (endTime > 0) {
                tv_date.setText(SobotDateUtils.ymd.format(startTime) +
                        " / " + SobotDateUtils.ymd.format(endTime));
            } else {
                tv_date.setText(SobotDateUtils.ymd.format(startTime) + " / ");
            }
        }
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
        Toast.makeText(this, "" + calendar.toString() + (isClick ? "拦截不可点击" : "拦截设定为无效日期"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sobot_tv_right) {
            // Cancel clears the selection and returns both bounds to -1, the same as when no
            // extras were passed.
            mCalendarView.clearSelectRange();
            tv_date.setText(" ");
            startTime=-1;
            endTime=-1;

        } else if (view.getId() == R.id.done_button) {
            // Done returns the bounds as they stand, so the caller may receive -1 or 0 for a
            // missing bound.
            Intent intent = new Intent();
            intent.putExtra("startDate", startTime);
            intent.putExtra("endDate", endTime);
            setResult(1, intent);
            finish();

        }
    }
}
