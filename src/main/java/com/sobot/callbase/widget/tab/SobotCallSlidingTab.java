/*
 * Builds one TextView tab per adapter page when a ViewPager is attached, and keeps the tab
 * selection in step with the pager. A selection can come from the pager's page-selected callback,
 * from a tap (which sets the pager's item) or from scrollToChild. Each path runs through select,
 * which recolours the texts and redraws the underline. An optional second page-change listener
 * receives every pager callback after the tabs have reacted. Tabs share the width equally and are
 * built only in setViewPager.
 */
package com.sobot.callbase.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 可滑动的标签栏
 * A scrollable row of tabs bound to a ViewPager: one tab per page title, the current one
 * underlined and darker; a tap selects its page.
 */
public class SobotCallSlidingTab extends HorizontalScrollView {
    /**
     * Opaque ARGB colours: one for the selected text and the underline, one for the other tabs'
     * text.
     */
    private static final int COLOR_SELECTED = 0xFF0DAEAF;
    private static final int COLOR_NORMAL = 0xFF8B98AD;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;

    public SobotCallSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport so the weighted tabs stretch across the visible width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this, a ViewGroup skips onDraw and the underline would never be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (16 * density);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Added rather than set, so listeners already on the pager keep working.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                scrollToChild(position, 0);
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Read before the tabs are built, so the first colouring matches the pager's current page.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Scrolls so that the tab at position starts offset px from the left.
     */
    public void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls to the absolute x of the tab's left edge plus offset; HorizontalScrollView
            // clamps values past either end.
            scrollTo(tab.getLeft() + offset, 0);
        }
        select(position);
    }

    /**
     * Re-reads the page titles into the tabs.
     */
    public void updateTabText() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Only titles of existing tabs change; a new page count needs setViewPager again.
        for (int i = 0; i < tabsContainer.getChildCount() && i < adapter.getCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter yields no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Width 0 with weight 1 splits the row equally, e.g. 3 tabs on 900 px get 300 px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(currentPosition);
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No child at currentPosition (no tabs, or a position past the end) means no underline.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            int height = getHeight();
            // The underline sits on the bottom edge, inset by the tab padding on both sides. E.g.
            // at density 2, a tab from 300 to 600 px gets a 4 px line from 332 to 568.
            canvas.drawRect(tab.getLeft() + tabPadding, height - indicatorHeight, tab.getRight() - tabPadding, height, indicatorPaint);
        }
    }
}
