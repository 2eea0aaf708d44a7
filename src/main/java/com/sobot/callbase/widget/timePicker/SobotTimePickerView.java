/*
 * Builds the whole dialog afresh on each show(): a title bar with cancel and confirm, a divider,
 * then a row of NumberPicker wheels, one for each field the Builder's type array turns on, each
 * optionally followed by a label. Wheels start at the Builder's date, or at now. Confirm copies
 * that start date and overwrites each shown field with its wheel value; hidden fields keep the
 * start values. It then clamps the day to the chosen month's length, closes the dialog, and passes
 * the date and the view given to show() to the listener.
 */
package com.sobot.callbase.widget.timePicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 * A bottom dialog with one number wheel per chosen field (year, month, day, hour, minute,
 * second) under a title bar with cancel and confirm; confirm hands the date to the listener.
 * Wheels are the platform's NumberPicker: the wheel colours and sizes apply from Android 10 on,
 * the line spacing and the outer-row colour are the platform's own.
 */
public class SobotTimePickerView {
    /**
     * Index order fixes the meaning of the type and label arrays: 0 year, 1 month, 2 day, 3 hour,
     * 4 minute, 5 second.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;

    private SobotTimePickerView(Builder builder) {
        this.builder = builder;
    }

    /**
     * Opens the picker; the chosen date goes to the listener together with v.
     */
    public void show(final View v) {
        final Context context = builder.context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Calendar calendar = Calendar.getInstance();
        if (builder.date != null) {
            // Only the instant is copied, so the caller's Calendar is not changed by the picker.
            calendar.setTimeInMillis(builder.date.getTimeInMillis());
        }
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = button(context, android.R.string.cancel, builder.cancelColor, padding);
        TextView submit = button(context, android.R.string.ok, builder.submitColor, padding);
        View space = new View(context);
        titleBar.addView(cancel);
        titleBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        titleBar.addView(submit);
        root.addView(titleBar);
        View divider = new View(context);
        divider.setBackgroundColor(builder.dividerColor);
        // At least 1 px tall, e.g. 1 px at density 1.5 after truncation and 3 px at density 3.
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            // A null type array, or one shorter than six, hides the missing fields; with no wheels
            // at all the title bar still shows.
            if (builder.type == null || i >= builder.type.length || !builder.type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            int field = FIELDS[i];
            // Ranges: years 1900–2100, months 1–12, days 1–31, hours 0–23, minutes and seconds
            // 0–59. Day 31 is offered in every month and corrected on confirm.
            picker.setMinValue(field == Calendar.YEAR ? 1900 : field == Calendar.MONTH ? 1 : field == Calendar.DAY_OF_MONTH ? 1 : 0);
            picker.setMaxValue(field == Calendar.YEAR ? 2100 : field == Calendar.MONTH ? 12 : field == Calendar.DAY_OF_MONTH ? 31
                    : field == Calendar.HOUR_OF_DAY ? 23 : 59);
            // Calendar months count from 0, so the wheel shows month + 1, e.g. March (2) shows 3.
            picker.setValue(calendar.get(field) + (field == Calendar.MONTH ? 1 : 0));
            // NumberPicker's setTextColor and setTextSize exist only from API 29; earlier wheels
            // keep the theme's look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextColor(builder.textColorCenter);
                // setTextSize takes px, so the sp value is converted first, e.g. 17 sp at scaled
                // density 2 is 34 px.
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize, context.getResources().getDisplayMetrics()));
            }
            // Slots of hidden fields stay null; confirm relies on that to skip them.
            pickers[i] = picker;
            wheels.addView(picker);
            if (builder.labels != null && i < builder.labels.length && builder.labels[i] != null && !builder.labels[i].isEmpty()) {
                TextView label = new TextView(context);
                label.setText(builder.labels[i]);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subCalSize);
                label.setTextColor(builder.textColorCenter);
                wheels.addView(label);
            }
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(view -> dialog.dismiss());
        submit.setOnClickListener(view -> {
            // Cloned so that fields without a wheel keep the start date's values.
            Calendar chosen = (Calendar) calendar.clone();
            int day = chosen.get(Calendar.DAY_OF_MONTH);
            // The day is parked at 1 while year and month change, so a lenient Calendar can't roll
            // e.g. the 31st into the next month when a shorter month is set.
            chosen.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < FIELDS.length; i++) {
                if (pickers[i] != null && FIELDS[i] == Calendar.DAY_OF_MONTH) {
                    day = pickers[i].getValue();
                } else if (pickers[i] != null) {
                    chosen.set(FIELDS[i], pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
                }
            }
            // Clamps the wanted day to the month's length, e.g. 31 picked with April gives 30, and
            // 29 with February in a non-leap year gives 28.
            chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
            dialog.dismiss();
            // The listener is called without a null check, after the dialog is dismissed.
            builder.listener.onTimeSelect(chosen.getTime(), v);
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Integer.MIN_VALUE is the not-set marker, so that exact ARGB value can't be chosen as
            // a background.
            if (builder.backgroundId != Integer.MIN_VALUE) {
                window.setBackgroundDrawable(new ColorDrawable(builder.backgroundId));
            }
        }
        dialog.show();
    }

    /**
     * The text is a platform string resource, so cancel and OK follow the device language.
     */
    private static TextView button(Context context, int text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type;
        private String[] labels;
        /**
         * ARGB colours and sp sizes used when their setters are not called.
         */
        private int dividerColor = 0xFFE6E6E6;
        private int contentSize = 17;
        private int subCalSize = 14;
        private int textColorCenter = 0xFF333333;
        private int titleBgColor = 0xFFF5F5F5;
        private int cancelColor = 0xFF999999;
        private int submitColor = 0xFF0DAEAF;
        private int bgColor = 0xFFFFFFFF;
        private int backgroundId = Integer.MIN_VALUE;
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * @param type which of year, month, day, hour, minute, second get a wheel
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            // Index order matches FIELDS; a null or empty entry gives no label beside that wheel.
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /**
         * Labels stand beside their wheels either way.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        /**
         * @param size wheel text size in sp
         */
        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        /**
         * @param size label text size in sp
         */
        public Builder setSubCalSize(int size) {
            subCalSize = size;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /**
         * The platform wheel draws its outer rows itself.
         */
        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        /**
         * @param color the window background behind the picker; Integer.MIN_VALUE keeps the
         *              dialog's own
         */
        public Builder setBackgroundId(int color) {
            backgroundId = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * The picker is a dialog of its own, above any decor view.
         */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        /**
         * The platform wheel keeps its own row spacing.
         */
        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public SobotTimePickerView build() {
            // The Builder is held, not copied, so setter calls after build() still affect the next
            // show().
            return new SobotTimePickerView(this);
        }
    }
}
