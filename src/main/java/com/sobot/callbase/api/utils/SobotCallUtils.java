/*
 * Static helpers for call screens that turn epoch-millisecond timestamps into short labels, mask
 * phone numbers, open a date-time picker that writes into a TextView, and check runtime
 * permissions. The label methods pick a format by comparing the timestamp's year and day-of-year
 * with today and yesterday, then format through the shared SimpleDateFormat constants.
 * formatCallRecordTime and formatCallTaskTime first read a zone from CommonUtils and, when it is
 * non-empty, apply it both as the process default and to the constants they use. Those changes
 * persist for every later caller. toDate is the common formatting step and returns "" when
 * formatting fails.
 */
package com.sobot.callbase.api.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sobot.callbase.R;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.widget.timePicker.SobotTimePickerView;
import com.sobot.utils.SobotDateUtil;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class SobotCallUtils {
    /**
     * 1.HH取出来的时间的格式为24小时制.
     * 2.hh取出来的时间格式为12小时制.
     * 3.KK取出来的时间格式为 0-11 12小时格式，没有上下午12-23之分 4.kk取出来的时间格式为1-24 24小时制
     */
    public static final SimpleDateFormat DATE_FORMAT0 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * The constants are shared by every caller, so a setTimeZone call made in one method changes
     * the output of every later use of the same instance.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT4 = new SimpleDateFormat("mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT5 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT6 = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT7 = new SimpleDateFormat("MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT8 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /**
     * 是否为整数（可带正负号）
     *
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        // An optional sign followed by zero or more digits, so "-123" matches and "12a" does not;
        // "" and a lone "+" also match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }


    /**
     * 处理电话号码是否需要隐藏
     *
     * @param phone
     * @return
     */
    public static String hidePhone(String phone, int HindMode) {
        // Null or empty input yields "", not null.
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Text with any non-digit after an optional leading sign, such as "010-1234", is returned
        // unmasked.
        if (!isInteger(phone)) {
            return phone;
        }
        // Numbers shorter than 5 characters are always shown in full, whatever the mode.
        if (phone.length() < 5) {
            return phone;
        }
        if (1 == HindMode) {
            // For 5 to 7 characters the first four are masked, so "1234567" becomes "****567". For
            // 8 or more, the four characters before the last four are masked, so "13812345678"
            // becomes "138****5678".
            return phone.length() < 8 ? "****" + phone.substring(4, phone.length()) : phone.substring(0, phone.length() - 8) + "****" + phone.substring(phone.length() - 4, phone.length());

        }
        if (2 == HindMode) {
            // Masks the last four characters, so "13812345678" becomes "1381234****".
            return phone.substring(0, phone.length() - 4) + "****";
        }
        // Any mode other than 1 or 2 returns the number unchanged.
        return phone;
    }


    public static String formatCallRecordTime(Context context, String time) {
        // Long.parseLong throws NumberFormatException on non-numeric text, and this overload does
        // not catch it.
        return formatCallRecordTime(context, Long.parseLong(time));
    }

    public static String formatCallRecordTime(Context context, long time) {
        StringBuffer sber = new StringBuffer();
        // Now and yesterday are captured here, before the configured zone is made the default
        // below.
        Calendar mCalendar = Calendar.getInstance();
        Calendar preCalendar = Calendar.getInstance();
        // Both YEAR and DAY_OF_YEAR are compared later because on January 1 this rolls back into
        // the previous year.
        preCalendar.add(Calendar.DAY_OF_YEAR, -1);//获取前一天的时间
        String timeZone = CommonUtils.getTimeZone();
        if (!SobotStringUtils.isEmpty(timeZone)) {
            // TimeZone.setDefault is process-wide, so every Calendar and date formatter later
            // created without an explicit zone uses this zone too.
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(time);
        calendar.setTime(date);
        // Day-of-year repeats every year, so the year must also match for the time to count as
        // today.
        if (calendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)) {
            //判断是否为同一天
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            // Today gives only the time, for example "14:05".
            return sber.append(SobotCallUtils.toDate(time, DATE_FORMAT0)).toString();
        } else if (calendar.get(Calendar.YEAR) == preCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == preCalendar.get(Calendar.DAY_OF_YEAR)) {
            //判断是否为昨天
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            // Yesterday gives the localized yesterday string, a newline, then the time.
            return sber.append(context.getResources().getString(R.string.sobot_call_yesterday)).append("\n").append(SobotCallUtils.toDate(time, DATE_FORMAT0)).toString();
        } else if ((calendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR))) {
            //判断是否为今年
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT7.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            // Earlier this year gives "MM-dd", a newline, then the time, for example
            // "03-15\n09:30".
            return sber.append(SobotCallUtils.toDate(time, DATE_FORMAT7)).append("\n").append(SobotCallUtils.toDate(time, DATE_FORMAT0)).toString();
        } else {
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT0.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT2.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            // Older timestamps give the full date, a newline, then the time, for example
            // "2022-11-02\n18:40".
            return sber.append(SobotCallUtils.toDate(time, DATE_FORMAT2)).append("\n").append(SobotCallUtils.toDate(time, DATE_FORMAT0)).toString();
        }
    }


    /**
     * Uses only the year test: the current year gives "MM-dd HH:mm", and any other year gives
     * "yyyy-MM-dd HH:mm". The output is always on one line.
     */
    public static String formatCallTaskTime(Context context, long time) {
        StringBuffer sber = new StringBuffer();
        Calendar mCalendar = Calendar.getInstance();
        Calendar preCalendar = Calendar.getInstance();
        preCalendar.add(Calendar.DAY_OF_YEAR, -1);//获取前一天的时间
        String timeZone = CommonUtils.getTimeZone();
        if (!SobotStringUtils.isEmpty(timeZone)) {
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(time);
        calendar.setTime(date);
        if ((calendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR))) {
            //判断是否为今年
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT8.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            return sber.append(SobotCallUtils.toDate(time, DATE_FORMAT8)).toString();
        } else {
            if (!SobotStringUtils.isEmpty(timeZone)) {
                DATE_FORMAT3.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            return sber.append(SobotCallUtils.toDate(time, DATE_FORMAT3)).toString();
        }
    }


    /**
     * Any parse or format exception is caught and printed, and the result stays "".
     */
    public static String toDate(String str, SimpleDateFormat format) {
        String res = "";
        try {
            Date date = new Date(Long.parseLong(str));
            res = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Formats in whatever zone the given format currently holds.
     */
    public static String toDate(long time, SimpleDateFormat format) {
        String res = "";
        try {
            Date date = new Date(time);
            res = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String formatCallRecordTimeWithSecend(Context context, String time) {
        return formatCallRecordTimeWithSecend(context, Long.parseLong(time));
    }

    /**
     * Uses the same buckets as formatCallRecordTime but puts everything on one line, for example
     * "<yesterday> 09:30". It applies no configured zone and formats through SobotDateUtil.toDate
     * instead.
     */
    public static String formatCallRecordTimeWithSecend(Context context, long time) {
        StringBuffer sber = new StringBuffer();
        Calendar mCalendar = Calendar.getInstance();
        Calendar preCalendar = Calendar.getInstance();
        preCalendar.add(Calendar.DAY_OF_YEAR, -1);//获取前一天的时间
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(time);
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)) {
            //判断是否为同一天
            return sber.append(SobotDateUtil.toDate(time, DATE_FORMAT0)).toString();
        } else if (calendar.get(Calendar.YEAR) == preCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == preCalendar.get(Calendar.DAY_OF_YEAR)) {
            //判断是否为昨天
            sber.append(context.getResources().getString(R.string.sobot_call_yesterday) + " ").append(SobotDateUtil.toDate(time, DATE_FORMAT0));
            return sber.toString();
        } else if ((calendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR))) {
            return sber.append(SobotDateUtil.toDate(time, DATE_FORMAT8)).toString();
        } else {
            return sber.append(SobotDateUtil.toDate(time, DATE_FORMAT3)).toString();
        }
    }

    /**
     * 时间选择器
     *
     * @param context
     */
    public static void openTimePickerView(Context context, View view, Date date) {
        //时间选择器
        Calendar defDate = Calendar.getInstance();
        // With a null date the picker opens at the current time.
        if (date != null) {
            defDate.setTime(date);
        }
        // Writes the chosen date as "yyyy-MM-dd HH:mm:ss" only when the callback's view is a
        // TextView. Any other view is left untouched.
        SobotTimePickerView timePickerView = new SobotTimePickerView.Builder(context, new SobotTimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (v instanceof TextView) {
                    ((TextView) v).setText(SobotCallUtils.DATE_FORMAT.format(date));

                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "").isCenterLabel(false)
                .setDividerColor(context.getResources().getColor(R.color.sobot_call_line_color))
                .setContentSize(17).setSubCalSize(14).setTextColorCenter(context.getResources().getColor(R.color.sobot_call_wenzi_gray1)).setTextColorOut(context.getResources().getColor(R.color.sobot_call_wenzi_gray2))
                .setTitleBgColor(context.getResources().getColor(R.color.sobot_call_white_to_gray_bg_color))
                .setCancelColor(context.getResources().getColor(R.color.sobot_call_line_color))
                .setSubmitColor(context.getResources().getColor(R.color.sobot_call_wenzi_white))
                .setDate(defDate)
                .setBgColor(context.getResources().getColor(R.color.sobot_call_wenzi_white_to_gray1))
                .setBackgroundId(Integer.MIN_VALUE)
                .setDecorView(null)
                .setLineSpacingMultiplier(2f)
                .build();
        timePickerView.show(view);
    }

    /**
     * 检查权限 返回值为FALSE表示有权限被拒绝
     *
     * @param activity Context
     * @param tCkStr   String[]
     */
    public static boolean checkPermissions(Context activity, String[] tCkStr) {
        // Before API 23, permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first denied permission, so later ones are neither checked nor logged. An
        // empty array returns true.
        for (String str : tCkStr) {
            if (ContextCompat.checkSelfPermission(activity, str) != PackageManager.PERMISSION_GRANTED) {
                SobotLogUtils.d("Permission " + str + " is denied");
                return false;
            } else {
                SobotLogUtils.d("Permission " + str + " is granted");
            }
        }
        return true;
    }

}
