// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.calenderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DateFormatSymbols;

/**
 * One month as a grid (weeks start on Sunday) with range selection. A tap picks the start of a range
 * (reported with isEnd false), the next tap on the same or a later day its end (isEnd true); a tap on
 * an earlier day starts over. Days outside {@link #setRange} are reported as out of range, days the
 * intercept listener refuses as intercepted; neither is selected. A horizontal swipe shows the next or
 * previous month, within the range.
 */
public class CalendarView extends View {

    public interface OnCalendarInterceptListener {
        /** True makes the day unselectable. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        /** A day outside the range given to setRange was tapped. */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** The range would be shorter or longer than allowed (no length limits are set here). */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int ROWS = 6;
    private static final int COLOR_TEXT = 0xFF161616;
    private static final int COLOR_DISABLED = 0xFFC8CDD7;
    private static final int COLOR_ACCENT = 0xFF0DAEAF;
    private static final int COLOR_BAND = 0x330DAEAF;
    private static final int COLOR_WEEK = 0xFF8B98AD;

    private OnCalendarInterceptListener interceptListener;
    private OnCalendarRangeSelectListener rangeListener;
    private OnMonthChangeListener monthListener;

    private String zone;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selectStart;
    private Calendar selectEnd;
    private int shownYear;
    private int shownMonth;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekLabels = new String[7];
    private final float density;
    private final int touchSlop;
    private float downX;
    private float downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekLabels[i] = shortWeekdays[java.util.Calendar.SUNDAY + i];
        }
        setClickable(true);
    }

    // ---- listeners ----

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
        invalidate();
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    // ---- range, selection, month ----

    /** Selectable days from min to max (months 1-12), both included; {@code zone} gives "today". */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay, String zone) {
        this.zone = zone;
        minDate = new Calendar(minYear, minMonth, minDay);
        maxDate = new Calendar(maxYear, maxMonth, maxDay);
        ensureShown();
        int shown = shownYear * 12 + shownMonth;
        if (shown < minYear * 12 + minMonth) {
            showMonth(minYear, minMonth);
        } else if (shown > maxYear * 12 + maxMonth) {
            showMonth(maxYear, maxMonth);
        }
        invalidate();
    }

    public int getCurYear() {
        return today().getYear();
    }

    public int getCurMonth() {
        return today().getMonth();
    }

    public int getCurDay() {
        return today().getDay();
    }

    public void setSelectStartCalendar(Calendar calendar) {
        selectStart = calendar;
        invalidate();
    }

    public void setSelectEndCalendar(Calendar calendar) {
        selectEnd = calendar;
        invalidate();
    }

    public void clearSelectRange() {
        selectStart = null;
        selectEnd = null;
        invalidate();
    }

    /** Shows the month of today. */
    public void scrollToCurrent() {
        Calendar today = today();
        showMonth(today.getYear(), today.getMonth());
    }

    private Calendar today() {
        return CalendarUtil.today(zone);
    }

    private void ensureShown() {
        if (shownYear == 0) {
            Calendar today = today();
            shownYear = today.getYear();
            shownMonth = today.getMonth();
        }
    }

    private void showMonth(int year, int month) {
        ensureShown();
        if (year == shownYear && month == shownMonth) {
            return;
        }
        shownYear = year;
        shownMonth = month;
        invalidate();
        if (monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
    }

    private void stepMonth(int step) {
        ensureShown();
        int index = shownYear * 12 + (shownMonth - 1) + step;
        int year = index / 12;
        int month = index % 12 + 1;
        if (minDate != null && year * 12 + month < minDate.getYear() * 12 + minDate.getMonth()) {
            return;
        }
        if (maxDate != null && year * 12 + month > maxDate.getYear() * 12 + maxDate.getMonth()) {
            return;
        }
        showMonth(year, month);
    }

    private boolean outOfRange(Calendar c) {
        return (minDate != null && c.compareTo(minDate) < 0) || (maxDate != null && c.compareTo(maxDate) > 0);
    }

    private boolean intercepted(Calendar c) {
        return interceptListener != null && interceptListener.onCalendarIntercept(c);
    }

    /**
     * This stub never calls onSelectOutOfRange, whatever the range's length, while the library's
     * calendar view calls it when a chosen range is shorter or longer than the limits given to its
     * setSelectRange.
     */
    private void onDayClick(Calendar c) {
        if (intercepted(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        if (outOfRange(c)) {
            if (rangeListener != null) {
                rangeListener.onCalendarSelectOutOfRange(c);
            }
            return;
        }
        boolean isEnd = selectStart != null && selectEnd == null && c.compareTo(selectStart) >= 0;
        if (isEnd) {
            selectEnd = c;
        } else {
            selectStart = c;
            selectEnd = null;
        }
        invalidate();
        if (rangeListener != null) {
            rangeListener.onCalendarRangeSelect(c, isEnd);
        }
    }

    // ---- geometry and drawing ----

    private float weekRowHeight() {
        return 32 * density;
    }

    private float cellHeight() {
        return 46 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (weekRowHeight() + ROWS * cellHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensureShown();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float cellH = cellHeight();
        float weekH = weekRowHeight();

        textPaint.setTextSize(12 * density * getResources().getConfiguration().fontScale);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(COLOR_WEEK);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekLabels[i], left + cellW * (i + 0.5f), top + weekH / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }

        Calendar today = today();
        int first = CalendarUtil.firstWeekday(shownYear, shownMonth);
        int days = CalendarUtil.daysInMonth(shownYear, shownMonth);
        textPaint.setTextSize(15 * density * getResources().getConfiguration().fontScale);
        float radius = Math.min(cellW, cellH) * 0.42f;
        for (int d = 1; d <= days; d++) {
            int cell = first + d - 1;
            float cx = left + cellW * (cell % 7 + 0.5f);
            float cy = top + weekH + cellH * (cell / 7 + 0.5f);
            Calendar c = new Calendar(shownYear, shownMonth, d);
            boolean isStart = c.equals(selectStart);
            boolean isEnd = c.equals(selectEnd);
            boolean inBand = selectStart != null && selectEnd != null
                    && c.compareTo(selectStart) >= 0 && c.compareTo(selectEnd) <= 0;
            if (inBand && !selectStart.equals(selectEnd)) {
                fillPaint.setColor(COLOR_BAND);
                float l = isStart ? cx : cx - cellW / 2;
                float r = isEnd ? cx : cx + cellW / 2;
                canvas.drawRect(l, cy - radius, r, cy + radius, fillPaint);
            }
            int color;
            if (isStart || isEnd) {
                fillPaint.setColor(COLOR_ACCENT);
                canvas.drawCircle(cx, cy, radius, fillPaint);
                color = 0xFFFFFFFF;
            } else if (outOfRange(c) || intercepted(c)) {
                color = COLOR_DISABLED;
            } else if (c.equals(today)) {
                color = COLOR_ACCENT;
            } else {
                color = COLOR_TEXT;
            }
            textPaint.setColor(color);
            textPaint.setTypeface(c.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(d), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    /** The day under (x, y), or null outside the days of the shown month. */
    private Calendar dayAt(float x, float y) {
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float gridY = y - getPaddingTop() - weekRowHeight();
        if (cellW <= 0 || gridY < 0 || x < getPaddingLeft()) {
            return null;
        }
        int col = (int) ((x - getPaddingLeft()) / cellW);
        int row = (int) (gridY / cellHeight());
        if (col > 6 || row >= ROWS) {
            return null;
        }
        int d = row * 7 + col - CalendarUtil.firstWeekday(shownYear, shownMonth) + 1;
        if (d < 1 || d > CalendarUtil.daysInMonth(shownYear, shownMonth)) {
            return null;
        }
        return new Calendar(shownYear, shownMonth, d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > getWidth() / 6f && Math.abs(dx) > Math.abs(dy)) {
                    stepMonth(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    ensureShown();
                    Calendar c = dayAt(event.getX(), event.getY());
                    if (c != null) {
                        onDayClick(c);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
