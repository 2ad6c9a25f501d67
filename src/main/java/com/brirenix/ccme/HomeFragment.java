/*
 * Home screen built on BannerFragment. onCreateContentView inflates four activity groups and a
 * splash view. Each resume fetches the home activities, fills the groups, hides the splash when
 * any group has items and passes the banners on. While the fragment is resumed, a self-reposting
 * runnable advances the banner pager every BANNER_DELAY_MILLIS and wraps to the first page, and
 * onPause removes it. Activity and show-all taps go to NavigationHelper, as do banner taps that
 * carry a link.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.Banner;
import com.brirenix.ccme.network.datamodel.HomeActivities;
import com.brirenix.ccme.util.FlurryHelper;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.ActivityGroup;
import com.brirenix.ccme.widgets.BannerView;
import com.brirenix.ccme.widgets.DetailHeaderView;

import java.util.ArrayList;

import rx.Observer;

public class HomeFragment extends BannerFragment implements NavigationItemBaseFragment {
    public static final int BANNER_DELAY_MILLIS = 3000;
    ActivityGroup todayGroup;
    ActivityGroup thisWeekGroup;
    ActivityGroup nextWeekGroup;
    ActivityGroup otherGroup;
    View splashView;
    /**
     * Kept so that onPause removes the same instance that onResume posted.
     */
    Runnable autoBannerSwitcher;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).onSectionAttached(getItem());
    }

    private void reloadModel() {
        bindNetworkResponse(CCMeService.get().getHomeActivities()).subscribe(new Observer<HomeActivities>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(HomeFragment.class.getName(), "Error", e);
            }

            @Override
            public void onNext(HomeActivities homeActivities) {
                // The splash shows only when all four lists are empty. For example, 0 today, 2
                // this week and 0 elsewhere gives 2, which hides it.
                int totalCount = homeActivities.getToday().size() + homeActivities.getThisWeek().size() + homeActivities.getNextWeek().size() + homeActivities.getOther().size();
                splashView.setVisibility(totalCount > 0 ? View.GONE : View.VISIBLE);
                todayGroup.setActivities(homeActivities.getToday());
                thisWeekGroup.setActivities(homeActivities.getThisWeek());
                nextWeekGroup.setActivities(homeActivities.getNextWeek());
                otherGroup.setActivities(homeActivities.getOther());
                setBanners(homeActivities.getBanners(), false);
            }
        });
    }

    @Override
    public View onCreateContentView() {
        View homeView = View.inflate(getActivity(), R.layout.fragment_home, null);

        splashView = homeView.findViewById(R.id.fragment_home_splash_view);
        todayGroup = (ActivityGroup)homeView.findViewById(R.id.fragment_home_group_today);
        thisWeekGroup = (ActivityGroup)homeView.findViewById(R.id.fragment_home_group_this_week);
        nextWeekGroup = (ActivityGroup)homeView.findViewById(R.id.fragment_home_group_next_week);
        otherGroup = (ActivityGroup)homeView.findViewById(R.id.fragment_home_group_other);

        // One listener serves all four groups. Show-all receives the firing group's own activities
        // and header name, so nothing here depends on which group fired.
        ActivityGroup.ActivityGroupListener activityGroupListener = new ActivityGroup.ActivityGroupListener() {
            @Override
            public void onActivitySelected(Activity activity) {
                NavigationHelper.navigateToActivity(getActivity(), activity);

            }

            @Override
            public void onShowAllSelected(ActivityGroup activityGroup, ArrayList<Activity> activities, String headerName) {
                NavigationHelper.navigateToActivityList(getActivity(), activities, headerName);
            }
        };
        todayGroup.setActivityGroupListener(activityGroupListener);
        thisWeekGroup.setActivityGroupListener(activityGroupListener);
        nextWeekGroup.setActivityGroupListener(activityGroupListener);
        otherGroup.setActivityGroupListener(activityGroupListener);

        bannerView.setOnBannerSelectedListener(new BannerView.OnBannerSelectedListener() {
            @Override
            public void bannerClicked(Banner banner) {
                // The tap is logged first. A layer link wins over an activity link, and with
                // neither link nothing opens.
                FlurryHelper.logBannerTappedEvent("Activity Stream", banner);
                if (banner.getLayerLink() != null) {
                    NavigationHelper.navigateToLayer(getActivity(), banner.getLayerLink());
                } else if (banner.getActivityLink() != null) {
                    NavigationHelper.navigateToActivity(getActivity(), banner.getActivityLink());
                }
            }

            @Override
            public void buttonClicked() {

            }
        });

        return homeView;
    }

    @Override
    public void onResume() {
        // Requests fresh data on every resume. Results arrive later through the subscription and
        // fill the views created in onCreateContentView.
        reloadModel();
        super.onResume();

        // Advances the banner pager periodically, wrapping around after the last page
        autoBannerSwitcher = new Runnable() {
            @Override
            public void run() {
                // With 3 pages the sequence is 0, 1, 2, 0. With no pages nothing moves, but the
                // runnable still reposts itself, so the timer keeps running until onPause.
                int numPages = bannerView.getViewPager().getAdapter().getCount();
                if (numPages > 0) {
                    int currentPage = bannerView.getViewPager().getCurrentItem();
                    if (currentPage < numPages - 1) {
                        currentPage++;
                    } else {
                        currentPage = 0;
                    }

                    bannerView.getViewPager().setCurrentItem(currentPage, true);
                }
                bannerView.postDelayed(this, BANNER_DELAY_MILLIS);
            }
        };
        // A new runnable is created on each resume, and its first tick comes BANNER_DELAY_MILLIS
        // after the resume.
        bannerView.postDelayed(autoBannerSwitcher, BANNER_DELAY_MILLIS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the stored runnable ends the loop, because the runnable is the only thing that
        // reposts itself.
        bannerView.removeCallbacks(autoBannerSwitcher);
    }

    @Override
    public void onConfigureViews(DetailHeaderView headerView, View actionsView) {
        // The home screen shows neither the actions view nor the detail header it is given.
        actionsView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
    }

    @Override
    public NavigationDrawerFragment.SidebarNavigationItem getItem() {
        return NavigationDrawerFragment.SidebarNavigationItem.Home;
    }
}
