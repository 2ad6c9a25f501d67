/*
 * Shows two swipeable pages, each a CategoryGridFragment: the first rooted at category id "1", the
 * second at the CONNECTED sentinel. The pager gets its adapter first, and the tab strip is styled
 * and then bound to that pager. Back presses are forwarded to the grid on the current page, which
 * pops its own category stack.
 */
package com.brirenix.ccme;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brirenix.ccme.widgets.SlidingTabLayout;

public class CommunitiesFragment extends BaseFragment implements NavigationItemBaseFragment {
    @InjectView(R.id.communities_list_pager)
    ViewPager communitiesListPager;
    @InjectView(R.id.communities_list_tabs)
    SlidingTabLayout communitiesListTabs;

    public static CommunitiesFragment newInstance() {
        CommunitiesFragment fragment = new CommunitiesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CommunitiesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_communities, container, false);
        ButterKnife.inject(this, rootView);

        // Initialize the ViewPager and set an adapter
        communitiesListPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        communitiesListTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        Resources res = getResources();
        communitiesListTabs.setSelectedIndicatorColors(res.getColor(R.color.tab_selected_strip));

        communitiesListTabs.setDistributeEvenly(true);

        // Associate the tabs with the ViewPager
        communitiesListTabs.setViewPager(communitiesListPager);

        return rootView;
    }

    public boolean onBackPressed() {
        ViewPagerAdapter adapter = (ViewPagerAdapter)communitiesListPager.getAdapter();
        // On a FragmentPagerAdapter, instantiateItem returns the fragment already attached for
        // that position and creates one only if it is absent, so this reaches the visible grid.
        // The cast holds because getItem creates only CategoryGridFragment pages.
        CategoryGridFragment gridFragment = (CategoryGridFragment)adapter.instantiateItem(communitiesListPager, communitiesListPager.getCurrentItem());
        // A false result means the grid is at its root, and the caller then handles back itself.
        return gridFragment.onBackPressed();
    }

    @Override
    public NavigationDrawerFragment.SidebarNavigationItem getItem() {
        return NavigationDrawerFragment.SidebarNavigationItem.Communities;
    }

    /**
     * Built with the child fragment manager in onCreateView, so the page fragments belong to this
     * fragment rather than to the activity.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal both the number of cases in getItem and the number of entries in tabtitles,
         * since positions 0 to PAGE_COUNT - 1 index both.
         */
        final int PAGE_COUNT = 2;
        // Tab Titles
        private String tabtitles[] = new String[]{"COMMUNITIES", "CONNECTED"};
        Context context;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            StackContentFragment fragment = null;
            switch(position) {
                case 0:
                    fragment = CategoryGridFragment.newInstance("1");
                    break;
                case 1:
                    fragment = CategoryGridFragment.newInstance(CategoryGridFragment.CONNECTED);
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles[position];
        }

    }
}
