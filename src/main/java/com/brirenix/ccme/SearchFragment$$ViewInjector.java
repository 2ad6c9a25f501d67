/*
 * Binds the StickyListHeadersListView with id fragment_search_list from the inflated root into
 * SearchFragment.listView, and clears that field again in reset.
 */
package com.brirenix.ccme;

import android.view.View;

import butterknife.ButterKnife;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_search_list, "field 'listView'");
    target.listView = (StickyListHeadersListView) view;
  }

  public static void reset(SearchFragment target) {
    target.listView = null;
  }
}
