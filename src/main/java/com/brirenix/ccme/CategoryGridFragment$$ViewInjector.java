/*
 * Binds and clears the three views of CategoryGridFragment. inject looks up each id in the given
 * source and casts the view into the matching field. reset nulls the same fields, so the fragment
 * stops holding those views.
 */
package com.brirenix.ccme;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brirenix.ccme.widgets.BannerView;

public class CategoryGridFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CategoryGridFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.category_grid_view, "field 'gridView'");
    target.gridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.category_grid_empty_text_view, "field 'noItemsTextView'");
    target.noItemsTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.category_grid_banner, "field 'bannerView'");
    target.bannerView = (BannerView) view;
  }

  public static void reset(CategoryGridFragment target) {
    target.gridView = null;
    target.noItemsTextView = null;
    target.bannerView = null;
  }
}
