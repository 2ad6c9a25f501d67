/*
 * Fills the four view fields of a LayerFragment from a root view or source by resource id, and
 * nulls them again. inject must run before the fragment uses those fields, and reset undoes it.
 */
package com.brirenix.ccme;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brirenix.ccme.widgets.BannerView;

public class LayerActivity$LayerFragment$$ViewInjector {
  /**
   * findRequiredView fails on any id that is not in the layout, so no field is left null silently.
   * Each cast assumes the view with that id has the matching widget type.
   */
  public static void inject(ButterKnife.Finder finder, final LayerActivity.LayerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_layer_banner, "field 'bannerView'");
    target.bannerView = (BannerView) view;
    view = finder.findRequiredView(source, R.id.fragment_layer_list_view, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.gated_layer_overlay, "field 'gatedLayerOverlay'");
    target.gatedLayerOverlay = view;
    view = finder.findRequiredView(source, R.id.request_access_button, "field 'requestAccessButton'");
    target.requestAccessButton = (Button) view;
  }

  public static void reset(LayerActivity.LayerFragment target) {
    target.bannerView = null;
    target.listView = null;
    target.gatedLayerOverlay = null;
    target.requestAccessButton = null;
  }
}
