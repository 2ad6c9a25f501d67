package com.brirenix.ccme.widgets;

import android.view.View;
import android.widget.AbsListView;

/**
 * Turns a list's or grid's scroll position into a pixel offset for a BannerScrollListener. The
 * offset is estimated from the first visible row (rows are taken to be of equal height).
 */
public class OnScrollListenerAdapter implements AbsListView.OnScrollListener {
    private final BannerScrollListener listener;
    private final int columns;

    public OnScrollListenerAdapter(BannerScrollListener listener) {
        this(listener, 1);
    }

    /**
     * @param columns the number of items in one row (the grid's column count)
     */
    public OnScrollListenerAdapter(BannerScrollListener listener, int columns) {
        this.listener = listener;
        this.columns = Math.max(1, columns);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int scrollY = first == null ? 0
                : (firstVisibleItem / columns) * first.getHeight() + view.getPaddingTop() - first.getTop();
        listener.onScroll(scrollY);
    }
}
