/*
 * setViewPager builds one tab per adapter page into the inner TabStrip, makes each tab select its
 * page when tapped, and registers a page listener. That listener feeds the strip a position and an
 * offset; from these the strip marks the selected tab and draws an indicator placed between
 * adjacent tabs, while this scroll view scrolls to follow. setCustomTabView and
 * setDistributeEvenly act only when setViewPager next builds the tabs, so they must be called
 * before it. Later changes to the adapter's page count are not picked up until setViewPager runs
 * again.
 */
package com.brirenix.ccme.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the pages' titles. The selected tab is
 * underlined by a strip that follows the pager's scrolling; a tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip strip;
    /**
     * Zero until setCustomTabView sets it, and zero is not a layout resource, so inflating tabs
     * fails before that call.
     */
    private int tabLayoutId;
    private int tabTextViewId;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the full width when the tabs are narrower, which
        // lets evenly distributed tabs fill the row.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param layoutResId the layout of one tab
     * @param textViewId  the TextView in it that shows the page title
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
    }

    /**
     * Only the first colour is used.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // At least one colour must be passed, or indexing throws. The invalidate call redraws the
        // indicator in the new colour.
        strip.paint.setColor(colors[0]);
        strip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears the tabs of any earlier pager so that a repeated call replaces them.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
            ((TextView) tab.findViewById(tabTextViewId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // A zero width with weight 1 splits the width equally; for example, 3 tabs in 900
                // px get 300 px each.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // A final copy for each tab, so each click handler selects its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        // This replaces any listener set earlier through the same setter on this pager.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                strip.setPosition(position, positionOffset);
                View tab = strip.getChildAt(position);
                if (tab != null) {
                    // Moves the scroll in step with the swipe. For example, at position 2 with
                    // offset 0.5 and a tab at left 400 and width 200, it scrolls to 500;
                    // HorizontalScrollView clamps values past the end.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                strip.setPosition(position, 0);
            }
        });
        // Syncs the indicator and the selected state to the pager's current page before any
        // scrolling happens.
        strip.setPosition(viewPager.getCurrentItem(), 0);
    }

    /**
     * Holds the tabs and draws the indicator under the selected one.
     */
    private static class TabStrip extends LinearLayout {
        final Paint paint = new Paint();
        final int thickness;
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            // 3 dp in pixels; at density 2 this is 6 px, and the int cast truncates any fraction.
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
            paint.setColor(0xFF33B5E5);
        }

        void setPosition(int position, float offset) {
            this.position = position;
            this.offset = offset;
            // Rounding moves the selection at the halfway point: position 1 with offset 0.6
            // selects tab 2, while offset 0.4 keeps tab 1.
            int selected = position + Math.round(offset);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == selected);
            }
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            View tab = getChildAt(position);
            // Null when there are no tabs yet, or when the position has no tab.
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0 && next != null) {
                // Interpolates linearly toward the next tab; for example, a left edge of 0, a next
                // left edge of 200 and an offset of 0.25 give 50.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // Drawn after the children, so the bar covers the bottom thickness pixels of the tabs.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
