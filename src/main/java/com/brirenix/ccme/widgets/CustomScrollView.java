/*
 * Passes the new vertical scroll offset from each scroll change to a single BannerScrollListener
 * and ignores the horizontal values.
 */
package com.brirenix.ccme.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll offset to a BannerScrollListener.
 */
public class CustomScrollView extends ScrollView {
    private BannerScrollListener listener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomOnScrollListener(BannerScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView's own handling runs first. While no listener is set, scrolling is not
        // reported. t is the new top offset in pixels.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(t);
        }
    }
}
