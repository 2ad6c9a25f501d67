/*
 * Binds and clears the two views of CommunitiesFragment. inject finds the pager and the tab strip
 * by id in the given source and casts them into its fields, and reset nulls both fields again.
 */
package com.brirenix.ccme;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.brirenix.ccme.widgets.SlidingTabLayout;

public class CommunitiesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommunitiesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.communities_list_pager, "field 'communitiesListPager'");
    target.communitiesListPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.communities_list_tabs, "field 'communitiesListTabs'");
    target.communitiesListTabs = (SlidingTabLayout) view;
  }

  public static void reset(CommunitiesFragment target) {
    target.communitiesListPager = null;
    target.communitiesListTabs = null;
  }
}
