package com.sobot.callbase.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 * Date formats and the date/time picker of the custom fields.
 */
public class SobotDateUtils {
    public static final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * @return the date the text holds in the given format, null when it does not parse
     */
    public static Date parse(String text, SimpleDateFormat format) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 选择日期（mode 0）或时间（mode 1），结果按 ymd / hm 写入 textView
     * Opens a date (mode 0) or time (mode 1) picker at the given date (now when null) and writes
     * the choice into textView as ymd / hm.
     */
    public static void openTimePickerView(Activity activity, final TextView textView, Date date, int mode, String title) {
        final Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        if (mode == 0) {
            DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
                calendar.set(year, month, dayOfMonth);
                textView.setText(ymd.format(calendar.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setTitle(title);
            dialog.show();
        } else {
            TimePickerDialog dialog = new TimePickerDialog(activity, (view, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                textView.setText(hm.format(calendar.getTime()));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            dialog.setTitle(title);
            dialog.show();
        }
    }

    /**
     * "yyyy-MM-dd HH:mm" of a time in ms, in the given zone (the device's when empty)
     */
    public static String formatYMDHM(long time, String zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        if (!TextUtils.isEmpty(zone)) {
            format.setTimeZone(TimeZone.getTimeZone(zone));
        }
        return format.format(new Date(time));
    }

    /**
     * 通话时长（秒）：mm:ss，满一小时为 HH:mm:ss
     * A duration in seconds as mm:ss, or HH:mm:ss from one hour on; "00:00" when not positive.
     */
    public static String formatCallTimeDuration(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        long hour = seconds / 3600;
        long min = seconds / 60 % 60;
        long sec = seconds % 60;
        if (hour <= 0) {
            return String.format(Locale.US, "%02d:%02d", min, sec);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * 录音时长（秒）：总分钟:秒
     * A duration in seconds as total minutes and seconds (mm:ss), "00:00" when not positive.
     */
    public static String formatCallTimeDurationTwo(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 一年前当天 0 点（ms）
     * The start of the same day one year ago in the given zone (the device's when empty), in ms.
     */
    public static long getLastYear(String zone) {
        Calendar calendar = TextUtils.isEmpty(zone) ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
