/*
 * Binds the fragment's list view from a view hierarchy with inject and clears it with reset, so
 * the fragment holds no view reference afterwards.
 */
package com.brirenix.ccme;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class SurveyListActivity$SurveyListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SurveyListActivity.SurveyListFragment target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, naming listView in that error.
    view = finder.findRequiredView(source, R.id.fragment_survey_list_view, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(SurveyListActivity.SurveyListFragment target) {
    target.listView = null;
  }
}
