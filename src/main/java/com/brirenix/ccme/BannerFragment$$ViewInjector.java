/*
 * Binds the seven view fields of a BannerFragment to views found under a given source by resource
 * ID, and casts each view to its declared widget type. inject needs a view tree that already
 * contains those IDs. reset sets every field back to null, so the fragment no longer holds the
 * views it was given.
 */
package com.brirenix.ccme;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brirenix.ccme.widgets.ActionView;
import com.brirenix.ccme.widgets.BannerView;
import com.brirenix.ccme.widgets.CustomScrollView;
import com.brirenix.ccme.widgets.DetailHeaderView;
import com.brirenix.ccme.widgets.RecommendedView;

public class BannerFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, BannerFragment target, Object source) {
        View view;
        // Every lookup is a required one. The description string names the field, so a missing ID
        // produces an error that says which binding failed instead of leaving the field null.
        view = finder.findRequiredView(source, R.id.fragment_banner_scroll_view, "field 'scrollView'");
        target.scrollView = (CustomScrollView) view;
        view = finder.findRequiredView(source, R.id.fragment_banner_linear_layout, "field 'linearLayout'");
        target.linearLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.fragment_banner_content, "field 'content'");
        target.content = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.fragment_banner_banner, "field 'bannerView'");
        target.bannerView = (BannerView) view;
        view = finder.findRequiredView(source, R.id.fragment_banner_heading, "field 'headerView'");
        target.headerView = (DetailHeaderView) view;
        view = finder.findRequiredView(source, R.id.fragment_banner_actions, "field 'actionView'");
        target.actionView = (ActionView) view;
        view = finder.findRequiredView(source, R.id.fragment_banner_recommended, "field 'recommendedView'");
        target.recommendedView = (RecommendedView) view;
    }

    /**
     * Nulls the same seven fields that inject assigns; any field added to inject needs a matching
     * line here.
     */
    public static void reset(BannerFragment target) {
        target.scrollView = null;
        target.linearLayout = null;
        target.content = null;
        target.bannerView = null;
        target.headerView = null;
        target.actionView = null;
        target.recommendedView = null;
    }
}
