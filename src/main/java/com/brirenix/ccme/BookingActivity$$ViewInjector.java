/*
 * Binds BookingActivity's two booking buttons and its dates list to views found by resource ID
 * under the given source. It attaches click listeners so that the buttons call onBookAllPressed
 * and onBookSelectedPressed. reset nulls the three fields but leaves the listeners on the views.
 */
package com.brirenix.ccme;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

public class BookingActivity$$ViewInjector {
    /**
     * target is final because the anonymous click listeners capture it in order to forward each
     * click.
     */
    public static void inject(ButterKnife.Finder finder, final BookingActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.booking_activity_book_all_button, "field 'bookAllButton' and method 'onBookAllPressed'");
        target.bookAllButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                        View p0
                    ) {
                        target.onBookAllPressed();
                    }
                });
        view = finder.findRequiredView(source, R.id.booking_activity_book_selected_button, "field 'bookSelectedButton' and method 'onBookSelectedPressed'");
        target.bookSelectedButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                        View p0
                    ) {
                        target.onBookSelectedPressed();
                    }
                });
        // The list gets no listener here; the activity sets up its item clicks once the activity
        // data has loaded.
        view = finder.findRequiredView(source, R.id.booking_activity_dates_list, "field 'datesList'");
        target.datesList = (ListView) view;
    }

    public static void reset(BookingActivity target) {
        target.bookAllButton = null;
        target.bookSelectedButton = null;
        target.datesList = null;
    }
}
