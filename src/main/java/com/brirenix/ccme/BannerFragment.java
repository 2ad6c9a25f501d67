/*
 * Hosts a scrolling detail screen with an optional banner strip, a header, an action area, a list
 * of recommended activities and a content view that the subclass supplies. onCreateView inflates
 * the layout and binds the views, then links scrolling to the banner and recommendation taps to
 * navigation. It then asks the subclass for its content view and lets it configure the header and
 * actions. setBanners and setRecommendedActivities store the data and change visibility and
 * padding on the bound views and the root view, so they can only be called after onCreateView has
 * returned.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.Banner;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.ActionView;
import com.brirenix.ccme.widgets.BannerScrollListener;
import com.brirenix.ccme.widgets.BannerView;
import com.brirenix.ccme.widgets.CustomScrollView;
import com.brirenix.ccme.widgets.DetailHeaderView;
import com.brirenix.ccme.widgets.RecommendedView;

import java.util.ArrayList;

public abstract class BannerFragment extends BaseFragment {
    @InjectView(R.id.fragment_banner_linear_layout)
    LinearLayout linearLayout;
    @InjectView(R.id.fragment_banner_content)
    FrameLayout content;
    @InjectView(R.id.fragment_banner_banner)
    BannerView bannerView;
    @InjectView(R.id.fragment_banner_heading)
    DetailHeaderView headerView;
    @InjectView(R.id.fragment_banner_actions)
    ActionView actionView;
    @InjectView(R.id.fragment_banner_recommended)
    RecommendedView recommendedView;
    @InjectView(R.id.fragment_banner_scroll_view)
    CustomScrollView scrollView;
    private ArrayList<Banner> banners;
    private ArrayList<Activity> recommendedActivities;

    public BannerFragment() {
    }

    public DetailHeaderView getHeaderView() {
        return headerView;
    }

    public ActionView getActionView() {
        return actionView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_banner, container, false);

        ButterKnife.inject(this, fragment);

        // The listener receives the banner view and the host's action bar so that scrolling can
        // act on both; getActivity() is attached while onCreateView runs.
        scrollView.setCustomOnScrollListener(new BannerScrollListener(getResources(), bannerView, getActivity().getActionBar()));
        recommendedView.setOnRecommendedItemClickListener(new RecommendedView.OnRecommendedItemClickListener() {
            @Override
            public void onRecommendedItemClick(Activity item) {
                // The activity type string picks the destination: "event" and "info" open the
                // activity screen, "survey" opens the survey with its title, and any other type
                // makes the tap do nothing.
                if (item.getActivityType().equals("event") || item.getActivityType().equals("info")) {
                    NavigationHelper.navigateToActivity(getActivity(), item.getId());
                } else if (item.getActivityType().equals("survey")) {
                    NavigationHelper.navigateToSurvey(getActivity(), item.getId(), item.getContentTitle());
                }
            }
        });

        // The subclass's content view is already inside the content frame when onConfigureViews is
        // called.
        content.addView(onCreateContentView());

        onConfigureViews(headerView, actionView);

        return fragment;
    }

    public abstract View onCreateContentView();

    public abstract void onConfigureViews(DetailHeaderView headerView, View actionView);

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    /**
     * Uses action-bar padding for the case where the list is empty.
     */
    public void setBanners(ArrayList<Banner> banners) {
        setBanners(banners, true);
    }

    /**
     * With at least one banner, the strip is shown, and both its height and the top padding of the
     * column below it are set to half the fragment's width: a 1080-pixel-wide view gives 540. With
     * no banners, useActionBarPadding chooses between hiding the strip and padding by the action
     * bar height, or removing the top padding. banners must not be null, since size() is called on
     * it.
     */
    public void setBanners(ArrayList<Banner> banners, boolean useActionBarPadding) {
        this.banners = banners;
        this.bannerView.setBanners(banners);

        if (banners.size() > 0) {
            int padding = (int) (getView().getWidth() / 2f);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, padding));
            linearLayout.setPadding(0, padding, 0, 0);
        } else {
            if (useActionBarPadding) {
                bannerView.setVisibility(View.GONE);
                linearLayout.setPadding(0, getActivity().getActionBar().getHeight(), 0, 0);
            } else {
                linearLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void setRecommendedActivities(ArrayList<Activity> activities) {
        this.recommendedActivities = activities;
        // An empty list hides the recommended section; a null list fails on size().
        recommendedView.setVisibility(activities.size() > 0 ? View.VISIBLE : View.GONE);
        recommendedView.setActivities(activities);
    }

    public ArrayList<Activity> getRecommendedActivities() {
        return recommendedActivities;
    }

}
