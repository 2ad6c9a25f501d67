/*
 * Binds the ListView with id fragment_survey_layer_list_view into
 * SurveyLayerListFragment.listView, and clears that field again in reset.
 */
package com.brirenix.ccme;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class SurveyLayerListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SurveyLayerListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_survey_layer_list_view, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(SurveyLayerListFragment target) {
    target.listView = null;
  }
}
