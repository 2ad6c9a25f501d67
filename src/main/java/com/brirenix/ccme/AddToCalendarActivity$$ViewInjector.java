/*
 * Connects AddToCalendarActivity to its layout. inject looks up each required view by id, stores
 * it in the matching package-private field, and routes the two buttons' clicks to the activity's
 * handler methods. reset clears those fields again.
 */
package com.brirenix.ccme;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

public class AddToCalendarActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddToCalendarActivity target, Object source) {
    View view;
    // findRequiredView gets the description text so that, when the id is absent from the layout,
    // the failure can name the field and method involved.
    view = finder.findRequiredView(source, R.id.add_to_calendar_activity_book_all_button, "field 'bookAllButton' and method 'onBookAllPressed'");
    target.bookAllButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onBookAllPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.add_to_calendar_activity_book_selected_button, "field 'bookSelectedButton' and method 'onBookSelectedPressed'");
    target.bookSelectedButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onBookSelectedPressed();
        }
      });
    target.datesList = (ListView) finder.findRequiredView(source, R.id.add_to_calendar_activity_dates_list, "field 'datesList'");
  }

  /**
   * Drops the view references by setting the fields to null; listeners already attached to the
   * views are left in place.
   */
  public static void reset(AddToCalendarActivity target) {
    target.bookAllButton = null;
    target.bookSelectedButton = null;
    target.datesList = null;
  }
}
