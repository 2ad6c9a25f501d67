package com.brirenix.ccme.widgets;

import android.app.ActionBar;
import android.content.res.Resources;

/**
 * Moves the banner up together with the scrolled content until it is out of sight. The banner lies
 * above the scrolling view (so that it gets its own taps) and would otherwise cover the content.
 * Fed by CustomScrollView and OnScrollListenerAdapter.
 */
public class BannerScrollListener {
    private final BannerView bannerView;

    /**
     * The resources and the action bar (may be null) are accepted as the callers pass them; the
     * banner's movement depends on the scroll offset only.
     */
    public BannerScrollListener(Resources res, BannerView bannerView, ActionBar actionBar) {
        this.bannerView = bannerView;
    }

    /**
     * @param scrollY how far the content has scrolled up, in pixels
     */
    public void onScroll(int scrollY) {
        bannerView.setTranslationY(-Math.max(0, Math.min(scrollY, bannerView.getHeight())));
    }
}
