/*
 * Lets the user send an event's dates to the service and then write them into the device calendar.
 * onCreate reads the activity id, and onResume loads the activity once and fills a multiple-choice
 * list of its dates. Either button turns dates into CalendarDateEntries and passes them to
 * bookEvent, which calls the service. On success, addToCalendar inserts the events through
 * CalendarHelper. Both buttons are disabled while the request is running and are re-enabled only
 * if it fails.
 */
package com.brirenix.ccme;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.BookingConfirmation;
import com.brirenix.ccme.network.datamodel.CalendarDateEntries;
import com.brirenix.ccme.network.datamodel.CalendarDateList;
import com.brirenix.ccme.network.datamodel.DateFormats;
import com.brirenix.ccme.network.datamodel.EventDateCalendarItem;
import com.brirenix.ccme.network.datamodel.EventInstance;
import com.brirenix.ccme.util.CalendarHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscriber;

/**
 * Screen opened with an activity id; its dates, buttons and booking calls all depend on activity
 * having been loaded.
 */
public class AddToCalendarActivity extends BaseActivity {

    public static final String ACTIVITY_ID = "activityId";

    private String activityId;
    /**
     * Null until the load in onResume succeeds; both button handlers and addToCalendar read it.
     */
    private Activity activity;

    @InjectView(R.id.add_to_calendar_activity_dates_list)
    ListView datesList;

    @InjectView(R.id.add_to_calendar_activity_book_all_button)
    Button bookAllButton;

    @InjectView(R.id.add_to_calendar_activity_book_selected_button)
    Button bookSelectedButton;

    public AddToCalendarActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_calendar);
        // Has to run after setContentView so the injected views exist in the layout.
        ButterKnife.inject(this);

        activityId = getIntent().getStringExtra(ACTIVITY_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when an id was supplied and nothing has been loaded yet, so resuming this
        // screen again after a load does not fetch a second time.
        if (activityId != null && activity == null) {
            // for now, we're not reloading
            bindNetworkResponse(CCMeService.get().getActivity(activityId))
                    .subscribe(new Subscriber<Activity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(AddToCalendarActivity.class.getName(), "Error retrieving activity", e);
                        }

                        @Override
                        public void onNext(Activity activity) {
                            setupViewWithActivity(activity);
                            // Book-all is enabled only once activity is set, because
                            // onBookAllPressed reads it.
                            bookAllButton.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Shows the event's start/finish dates as checkable rows. Each click updates book-selected so
     * that it is enabled only while at least one row is checked.
     */
    private void setupViewWithActivity(Activity activity) {
        this.activity = activity;
        datesList.setAdapter(
                new AddToCalendarListAdapter(
                        this,
                        activity.getEvent().getEventStartFinishDateList()));
        datesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        datesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(BookingActivity.class.getName(), "Item selection changed");
                bookSelectedButton.setEnabled(datesList.getCheckedItemCount() > 0);
            }
        });
    }

    /**
     * Walks every adapter position and collects the checked items in list order. Positions missing
     * from the sparse array read as false. When nothing is checked, it returns an empty list
     * without reading positions.
     */
    private List<EventInstance> getCheckedItems() {
        List<EventInstance> checkedItems = new ArrayList<EventInstance>();

        if (datesList.getCheckedItemCount() > 0) {
            SparseBooleanArray checkedItemPositions = datesList.getCheckedItemPositions();

            for (int index = 0; index < datesList.getAdapter().getCount(); ++index) {
                final boolean isChecked = checkedItemPositions.get(index);

                if (isChecked) {
                    checkedItems.add((EventInstance)datesList.getItemAtPosition(index));
                }
            }
        }
        return checkedItems;
    }

    /**
     * Adapter over the event's date instances; each row is a CheckedTextView showing the full
     * formatted date.
     */
    public class AddToCalendarListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<EventInstance> eventDates;

        public AddToCalendarListAdapter(Context context, List<EventInstance> eventDates) {
            this.eventDates = eventDates;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return eventDates.size();
        }

        @Override
        public Object getItem(int position) {
            return eventDates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position is used as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one. The cast assumes the root of
            // cell_booking_times is a CheckedTextView.
            CheckedTextView row = (CheckedTextView)convertView;
            if (row == null) {
                row = (CheckedTextView) inflater
                        .inflate(R.layout.cell_booking_times, parent, false);
            }

            EventInstance event = (EventInstance)getItem(position);
            row.setText(DateFormats.formatFullDate(event.eventDate));
            return row;
        }
    }

    /**
     * Both buttons are disabled first to stop a second submission. If the first event date is
     * recurring, a single entry built from that date's calendar href and data stands for the whole
     * series. Otherwise there is one entry per instance. The full instance list is passed on in
     * both cases.
     */
    @OnClick(R.id.add_to_calendar_activity_book_all_button)
    public void onBookAllPressed() {
        bookAllButton.setEnabled(false);
        bookSelectedButton.setEnabled(false);
        List<CalendarDateEntries> calEntries = new ArrayList<CalendarDateEntries>();
        List<EventInstance> eventInstanceList = activity.getEvent().getEventStartFinishDateList();

        if (activity.getEvent().getEventDates().get(0).isRecurring()) {
            CalendarDateEntries calEntry = new CalendarDateEntries();
            calEntry.ccmeCalHref =
                    activity.getEvent().getEventDates().get(0).getCalHref();
            calEntry.calData =
                    activity.getEvent().getEventDates().get(0).getCalData();
            calEntries.add(calEntry);
        }
        else {
            for (EventInstance eventInstance : eventInstanceList) {
                CalendarDateEntries calEntry = new CalendarDateEntries();
                calEntry.ccmeCalHref =
                        eventInstance.calHref;
                calEntry.calData =
                        eventInstance.getCalData();
                calEntries.add(calEntry);
            }
        }

        bookEvent(calEntries, eventInstanceList, true);
    }

    /**
     * Builds one entry per checked instance, in list order, and marks the request as not book-all.
     */
    @OnClick(R.id.add_to_calendar_activity_book_selected_button)
    public void onBookSelectedPressed() {
        bookAllButton.setEnabled(false);
        bookSelectedButton.setEnabled(false);
        List<CalendarDateEntries> calEntries = new ArrayList<CalendarDateEntries>();
        List<EventInstance> checkedItems = getCheckedItems();

        for (EventInstance eventInstance : checkedItems) {
            CalendarDateEntries calEntry = new CalendarDateEntries();
            calEntry.ccmeCalHref =
                    eventInstance.calHref;
            calEntry.calData =
                    eventInstance.getCalData();
            calEntries.add(calEntry);
        }

        bookEvent(calEntries, checkedItems, false);
    }

    /**
     * Sends the entries for this activity's id. Only after the service confirms does addToCalendar
     * write to the device calendar, using the same instance list that was passed in.
     */
    private void bookEvent(List<CalendarDateEntries> calEntries, final List<EventInstance> checkedItems, final boolean bookAll) {
        CalendarDateList calendarDateList = new CalendarDateList();
        calendarDateList.calendarDates = calEntries;

        bindNetworkResponse(CCMeService.get().addToCalendar(activity.getId(), calendarDateList))
                .subscribe(new Observer<BookingConfirmation>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enabling both buttons lets the user retry after a failed request.
                        Log.e(AddToCalendarActivity.class.getName(), "Error", e);
                        bookAllButton.setEnabled(true);
                        bookSelectedButton.setEnabled(true);
                    }

                    @Override
                    public void onNext(BookingConfirmation bookingConfirmation) {
                        addToCalendar(checkedItems, bookAll);
                    }
                });
    }

    private void addToCalendar(List<EventInstance> checkedItems, boolean bookAll) {
        // A recurring event booked with book-all becomes one recurring calendar event built from
        // the first instance. This branch does not finish the screen.
        if (bookAll && activity.getEvent().getEventDates().get(0).isRecurring()) {
            CalendarHelper.insertRecurringCalendarEvent(AddToCalendarActivity.this, checkedItems.get(0));
        }
        else {
            Toast.makeText(AddToCalendarActivity.this, "Adding " + checkedItems.size() + " events to calendar", Toast.LENGTH_SHORT).show();
            // Each instance becomes its own calendar event. Success and failure both show a toast
            // and then close the screen.
            bind(CalendarHelper.insertCalendarEvents(AddToCalendarActivity.this, checkedItems))
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            Toast.makeText(AddToCalendarActivity.this, "Successfully added events to calendar", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(AddToCalendarActivity.this, "Adding events to local calendar failed", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onNext(Void aVoid) {

                        }
                    });
        }
    }
}
