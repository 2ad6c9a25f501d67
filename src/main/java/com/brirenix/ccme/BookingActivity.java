/*
 * Lets the user book dates of one activity, named by the ACTIVITY_ID intent extra, and then
 * optionally copy them into the device calendar. onResume loads the activity once, fills a
 * multiple-choice list with its event instances and enables "book all"; checking rows enables
 * "book selected". Both buttons build CalendarDateEntries from the event data and pass them to
 * bookEvent, which posts the booking. On success it asks whether to add the dates to the calendar
 * and then closes the screen. Both buttons are disabled while a request runs and enabled again if
 * it fails.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class BookingActivity extends BaseActivity {

    /**
     * Intent extra key that carries the ID of the activity to book; onCreate reads it once.
     */
    public static final String ACTIVITY_ID = "activityId";

    @InjectView(R.id.booking_activity_book_all_button)
    Button bookAllButton;
    @InjectView(R.id.booking_activity_book_selected_button)
    Button bookSelectedButton;
    @InjectView(R.id.booking_activity_dates_list)
    ListView datesList;
    private String activityId;
    /**
     * Stays null until the fetch succeeds. onResume uses it to avoid fetching again on later
     * resumes, and the booking handlers read it directly, so they must not run before it is set.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking);

        ButterKnife.inject(this);

        activityId = getIntent().getStringExtra(ACTIVITY_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches only when an ID was passed and nothing has loaded yet. A failed fetch leaves
        // activity null, so the next resume tries again.
        if (activityId != null && activity == null) {
            bindNetworkResponse(CCMeService.get().getActivity(activityId))
                    .subscribe(new Subscriber<Activity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(BookingActivity.class.getName(), "Error retrieving activity", e);
                        }

                        @Override
                        public void onNext(Activity activity) {
                            setupViewWithActivity(activity);
                            // Book-all becomes usable only after the list is filled; book-selected
                            // waits for a checked row.
                            bookAllButton.setEnabled(true);
                        }
                    });
        }
    }

    private void setupViewWithActivity(Activity activity) {
        this.activity = activity;

        // The list shows the event's start/finish instances. CHOICE_MODE_MULTIPLE makes the
        // ListView track the checked rows that getCheckedItems reads later.
        datesList.setAdapter(new BookingListAdapter(this, activity.getEvent().getEventStartFinishDateList()));
        datesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        datesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(BookingActivity.class.getName(), "Item selection changed");
                // Checked again after every tap, so unchecking the last checked row disables
                // book-selected again.
                bookSelectedButton.setEnabled(datesList.getCheckedItemCount() > 0);
            }
        });
    }

    /**
     * Walks every adapter position and keeps the positions marked true in the checked array, in
     * list order. For example, with rows 0, 2 and 3 checked out of five, the result holds those
     * three instances in that order. Returns an empty list when nothing is checked.
     */
    private List<EventInstance> getCheckedItems() {
        List<EventInstance> eventInstanceList = new ArrayList<EventInstance>();

        if (datesList.getCheckedItemCount() > 0) {
            SparseBooleanArray checkedItems = datesList.getCheckedItemPositions();

            for (int i = 0; i < datesList.getAdapter().getCount(); ++i) {
                if (checkedItems.get(i)) {
                    eventInstanceList.add((EventInstance) datesList.getItemAtPosition(i));
                }
            }
        }

        return eventInstanceList;
    }

    @OnClick(R.id.booking_activity_book_all_button)
    public void onBookAllPressed() {
        // Both buttons are disabled before the request so a second tap cannot send a duplicate
        // booking; bookEvent's error handler enables them again.
        bookAllButton.setEnabled(false);
        bookSelectedButton.setEnabled(false);

        List<CalendarDateEntries> calendarDateEntriesList = new ArrayList<CalendarDateEntries>();
        List<EventInstance> eventInstanceList = activity.getEvent().getEventStartFinishDateList();

        // A recurring event is booked through its first calendar item only;
        // otherwise every instance is booked on its own
        if (activity.getEvent().getEventDates().get(0).isRecurring()) {
            CalendarDateEntries entry = new CalendarDateEntries();
            entry.ccmeCalHref = activity.getEvent().getEventDates().get(0).getCalHref();
            entry.calData = activity.getEvent().getEventDates().get(0).getCalData();
            calendarDateEntriesList.add(entry);
        } else {
            for (EventInstance e : eventInstanceList) {
                CalendarDateEntries entry = new CalendarDateEntries();
                entry.ccmeCalHref = e.calHref;
                entry.calData = e.getCalData();
                calendarDateEntriesList.add(entry);
            }
        }

        // selectedDates is the full instance list even for a recurring event, so the calendar step
        // still has a first instance to use.
        bookEvent(calendarDateEntriesList, eventInstanceList, true);
    }

    @OnClick(R.id.booking_activity_book_selected_button)
    public void onBookSelectedPressed() {
        bookAllButton.setEnabled(false);
        bookSelectedButton.setEnabled(false);

        List<CalendarDateEntries> calendarDateEntriesList = new ArrayList<CalendarDateEntries>();
        List<EventInstance> eventInstanceList = getCheckedItems();

        for (EventInstance e : eventInstanceList) {
            CalendarDateEntries entry = new CalendarDateEntries();
            entry.ccmeCalHref = e.calHref;
            entry.calData = e.getCalData();
            calendarDateEntriesList.add(entry);
        }

        bookEvent(calendarDateEntriesList, eventInstanceList, false);
    }

    /**
     * Wraps the entries in a CalendarDateList and posts them under the activity's ID.
     * selectedDates and bookAll are not sent; they are kept for the calendar step after success.
     * Both dialog answers call finish(), so once the user replies after a successful booking, the
     * screen closes.
     */
    private void bookEvent(List<CalendarDateEntries> calendarDateEntriesList, final List<EventInstance> selectedDates, final boolean bookAll) {
        CalendarDateList calendarDateList = new CalendarDateList();
        calendarDateList.calendarDates = calendarDateEntriesList;

        bindNetworkResponse(CCMeService.get().bookActivity(activity.getId(), calendarDateList))
                .subscribe(new Observer<BookingConfirmation>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(BookingActivity.class.getName(), "Error", e);
                        bookAllButton.setEnabled(true);
                        bookSelectedButton.setEnabled(true);
                    }

                    @Override
                    public void onNext(BookingConfirmation bookingConfirmation) {
                        new AlertDialog.Builder(BookingActivity.this)
                                .setTitle(getResources().getString(R.string.dialog_success_title))
                                .setMessage("Event successfully booked. Add them to your calendar?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        addToCalendar(selectedDates, bookAll);
                                        finish();
                                    }

                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
    }

    private void addToCalendar(List<EventInstance> selectedDates, boolean bookAll) {
        // A recurring event booked with book-all becomes one recurring calendar event built from
        // the first instance. Every other case, including a selected subset of a recurring event,
        // inserts each chosen instance separately through an observable passed to bind.
        if (bookAll && activity.getEvent().getEventDates().get(0).isRecurring()) {
            CalendarHelper.insertRecurringCalendarEvent(this, selectedDates.get(0));
        } else {
            Toast.makeText(this, "Adding " + selectedDates.size() + " events to calendar", Toast.LENGTH_SHORT).show();

            bind(CalendarHelper.insertCalendarEvents(this, selectedDates))
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            Toast.makeText(BookingActivity.this, "Successfully added events to calendar", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(BookingActivity.this, "Adding events to local calendar failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Void aVoid) {

                        }
                    });
        }
    }

    /**
     * Adapter over the event instances. Each row is a CheckedTextView so the ListView can show its
     * checked state, and its text is the instance's eventDate formatted by
     * DateFormats.formatFullDate.
     */
    public class BookingListAdapter extends BaseAdapter {

        List<EventInstance> eventDates;
        LayoutInflater inflater;

        public BookingListAdapter(Context context, List<EventInstance> eventInstances) {
            eventDates = eventInstances;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return eventDates.size();
        }

        @Override
        public Object getItem(int i) {
            return eventDates.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position also serves as the row ID.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is and only its text is replaced; the ListView itself
            // sets the checked mark on Checkable rows.
            CheckedTextView row = convertView == null ? (CheckedTextView) inflater.inflate(R.layout.cell_booking_times, parent, false) : (CheckedTextView) convertView;

            EventInstance instance = (EventInstance) getItem(position);

            row.setText(DateFormats.formatFullDate(instance.eventDate));

            return row;
        }
    }
}
