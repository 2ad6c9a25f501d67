/*
 * Shows the details of one activity, looked up by an id passed in the launching Intent. The host
 * activity reads that id and adds a single ActivityDetailFragment. The fragment fetches the
 * activity through CCMeService and fills a styled text body. For activities of type event it also
 * shows a header with the first date and address, and action buttons that start booking, calendar,
 * dialer or map screens. The loaded Activity is stored on the host, which is where
 * AddToCalendarDialog reads the event dates it lists.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Activity;
import com.brirenix.ccme.network.datamodel.BookingConfirmation;
import com.brirenix.ccme.network.datamodel.CalendarDateEntries;
import com.brirenix.ccme.network.datamodel.CalendarDateList;
import com.brirenix.ccme.network.datamodel.DateFormats;
import com.brirenix.ccme.network.datamodel.Event;
import com.brirenix.ccme.network.datamodel.EventDateCalendarItem;
import com.brirenix.ccme.network.datamodel.EventInstance;
import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.ActionView;
import com.brirenix.ccme.widgets.ContentBodyView;
import com.brirenix.ccme.widgets.DetailHeaderView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Host screen that only holds state for ActivityDetailFragment; all loading and display happen in
 * the fragment.
 */
public class ActivityDetailActivity extends BaseActivity {

    /**
     * Read from the Intent in onCreate before the fragment is added, so the fragment's reloadModel
     * can read it through getActivity().
     */
    private String activityId;
    /**
     * Set by the fragment's onNext once the network load succeeds and stays null before that;
     * AddToCalendarDialog dereferences it, so that dialog only works after a successful load.
     */
    private Activity activity;

    public ActivityDetailActivity() {
        super();
    }

    /**
     * Intent extra key under which callers must put the activity id; onCreate reads it with
     * getStringExtra, so a missing extra leaves activityId null.
     */
    public static final String ACTIVITY_ID = "activityId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);

        // Left empty on purpose: the activity's title is shown in bold at the top of the body text
        // instead.
        setTitle("");

        activityId = getIntent().getStringExtra(ACTIVITY_ID);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ActivityDetailFragment())
                    .commit();
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Loads the activity as soon as its content view is created and renders it into
     * contentBodyView, the header view and the action view provided by BannerFragment.
     */
    public static class ActivityDetailFragment extends BannerFragment {

        private ContentBodyView contentBodyView;

        public ActivityDetailFragment() {
            super();
        }

        @Override
        public View onCreateContentView() {
            // Inflated without a parent; BannerFragment receives the returned view and places it.
            View view = View.inflate(getActivity(), R.layout.content_activity_detail, null);
            contentBodyView = (ContentBodyView) view.findViewById(R.id.content_body);
            // Must come after contentBodyView is assigned, because the subscriber's onNext writes
            // into it.
            reloadModel();
            return view;
        }

        @Override
        public void onConfigureViews(DetailHeaderView headingView, View actionsView) {
            // Both start hidden; onNext later decides whether the header and the action buttons
            // are shown, based on the activity type and the number of dates.
            headingView.setVisibility(View.GONE);
            actionsView.setVisibility(View.GONE);
        }

        /**
         * Requests the activity by the host's id through bindNetworkResponse, then renders it in
         * onNext. Errors are only logged, so after a failed load the body stays empty and the
         * header and actions stay hidden.
         */
        private void reloadModel() {

            final String activityId = ((ActivityDetailActivity)getActivity()).activityId;

            bindNetworkResponse(CCMeService.get().getActivity(activityId))
                    .subscribe(new Observer<Activity>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(ActivityDetailActivity.class.getName(), "Error", e);
                        }

                        @Override
                        public void onNext(final Activity activity) {
                            ((ActivityDetailActivity) getActivity()).activity = activity;
                            int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_body_content);
                            String css = "font-size: " + textSize + "px;";
                            // The type compare ignores case, so "Event" and "EVENT" both take the
                            // event branch; every other type is shown as title and body only.
                            if (activity.getActivityType().equalsIgnoreCase("event")) {
                                Event event = activity.getEvent();

                                getActionView().setVisibility(View.VISIBLE);

                                getActionView().configureWithEvent(activity.getEvent());
                                // Each action hands the same loaded activity on: booking and
                                // calendar pass only its id, so those screens load it again
                                // themselves.
                                getActionView().setOnActionClickListener(new ActionView.OnActionClickListener() {
                                    @Override
                                    public void onActionClick(ActionView.Type actionType) {
                                        switch (actionType) {
                                            case BOOK:
                                                Intent bookIntent = new Intent(getActivity(), BookingActivity.class);
                                                bookIntent.putExtra(BookingActivity.ACTIVITY_ID, activity.getId());
                                                startActivity(bookIntent);
                                                break;
                                            case ADD_TO_CALENDAR:
                                                Intent calIntent = new Intent(getActivity(), AddToCalendarActivity.class);
                                                calIntent.putExtra(AddToCalendarActivity.ACTIVITY_ID, activity.getId());
                                                startActivity(calIntent);
                                                break;
                                            case CALL:
                                                // ACTION_DIAL opens the dialer with the number
                                                // filled in but does not place the call.
                                                String phone = activity.getEvent().getContactPhone();
                                                Intent callIntent =
                                                        new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + phone));
                                                startActivity(callIntent);
                                                break;
                                            case MAP:
                                                NavigationHelper.navigateToEventMap(
                                                        getActivity(),
                                                        activity);
                                                break;
                                        }
                                    }
                                });


                                // Lists at most 20 dates, one per line, with no newline after the
                                // final date. For example, with 25 dates the first 20 are written;
                                // on the 21st pass eventsLeft is 0, so a "..." line is added and
                                // the loop stops. With exactly 20 dates the loop simply ends and
                                // no "..." is added.
                                List<EventInstance> eventInstances = event.getEventStartFinishDateList();
                                String allEventDatesString = "";
                                if (!eventInstances.isEmpty()) {
                                    int eventsLeft = 20;

                                    for (EventInstance eventDate : eventInstances) {
                                        if (eventsLeft == 0) {
                                            allEventDatesString += "...\n";
                                            break;
                                        }
                                        allEventDatesString += DateFormats.formatFullDate(eventDate.eventDate);
                                        // indexOf finds the position of the current date so that a
                                        // newline is written only between dates.
                                        if (eventInstances.indexOf(eventDate) < eventInstances.size() - 1) {
                                            allEventDatesString += "\n";
                                        }
                                        --eventsLeft;
                                    }
                                }
                                else {
                                    // An empty date list is shown as this sentence in place of any
                                    // dates.
                                    allEventDatesString = "This event has happened.";
                                }

                                String eventCosts = event.getCost();

                                CharSequence html =
                                        Html.fromHtml(
                                                "<p><strong>" + activity.getContentTitle() + "</strong></p>"
                                                + "<p>" + activity.getContentBody().replace("\n", "<br/>") + "</p>"
                                                + "<p><strong>Event Dates:</strong></p>"
                                                        + "<p>" + allEventDatesString + "</p>"
                                                        + "<p><strong>Event Costs:</strong></p>"
                                                        + "<p>" + eventCosts + "</p>"
                                        );

                                // The bold span is set only after the title is appended, so its
                                // end equals the title length; for a title "Yoga" the span covers
                                // 0 to 4. With EXCLUSIVE_EXCLUSIVE, text appended later does not
                                // extend the bold.
                                SpannableStringBuilder bodyString = new SpannableStringBuilder();
                                bodyString.append(activity.getContentTitle())
                                        .setSpan(
                                                new StyleSpan(Typeface.BOLD),
                                                0,
                                                bodyString.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Layout of the body: title, blank line, body, blank line, "Event
                                // Dates:" with the date lines, blank line, "Event Costs:" with the
                                // cost.
                                bodyString.append("\n\n")
                                        .append(activity.getContentBody())
                                        .append("\n\n")
                                        .append("Event Dates:")
                                        .append("\n")
                                        .append(allEventDatesString)
                                        .append("\n\n")
                                        .append("Event Costs:")
                                        .append("\n")
                                        .append(eventCosts)
                                        .append("\n");

                                // show the first date and the address in the header
                                if (eventInstances.size() > 0) {
                                    // Header text is the first date, then the address on the next
                                    // line; with no dates the header is hidden instead.
                                    String firstDateString = DateFormats.formatFullDate(eventInstances.get(0).eventDate);
                                    getHeaderView().getDetailTextView().setText(firstDateString + "\n" + event.getAddress());
                                    getHeaderView().setVisibility(View.VISIBLE);
                                }
                                else {
                                    getHeaderView().setVisibility(View.GONE);
                                }

                                contentBodyView.setText(bodyString);
                            }
                            else {
                                // Activities that are not events get neither actions nor a header,
                                // only the bold title followed by the body.
                                getActionView().setVisibility(View.GONE);
                                getHeaderView().setVisibility(View.GONE);

                                SpannableStringBuilder bodyString = new SpannableStringBuilder();
                                bodyString.append(activity.getContentTitle())
                                        .setSpan(
                                                new StyleSpan(Typeface.BOLD),
                                                0,
                                                bodyString.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                bodyString.append("\n\n")
                                        .append(activity.getContentBody())
                                        .append("\n\n");
                                contentBodyView.setText(bodyString);
                            }

                            // Runs for both branches, after the body text has been set.
                            contentBodyView.addActivityLinks(activity);
                            setBanners(activity.getBanners());
                            setRecommendedActivities(activity.getRecommendedActivities());
                        }
                    });
        }

        /**
         * Books the activity for its first event date only, using that date's calendar href and
         * data in a one-entry CalendarDateList. It reads index 0 without a check, so an event with
         * no dates throws here. On success it shows a dialog whose OK button only closes it.
         */
        @Deprecated
        public void book(Activity activity) {
            CalendarDateEntries calEntry = new CalendarDateEntries();
            calEntry.ccmeCalHref =
                    activity.getEvent().getEventDates().get(0).getCalHref();
            calEntry.calData =
                    activity.getEvent().getEventDates().get(0).getCalData();
            List<CalendarDateEntries> calEntries = new ArrayList<CalendarDateEntries>();
            calEntries.add(calEntry);
            CalendarDateList datesList = new CalendarDateList();
            datesList.calendarDates = calEntries;
            bindNetworkResponse(CCMeService.get().bookActivity(activity.getId(), datesList), true)
                    .subscribe(new Observer<BookingConfirmation>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(ActivityDetailActivity.class.getName(), "Error", e);
                        }

                        @Override
                        public void onNext(BookingConfirmation bookingConfirmation) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getResources().getString(R.string.dialog_success_title))
                                    .setMessage("Event successfully booked.")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });

        }

        /**
         * Multi-choice dialog listing every start/finish date of the host's loaded event,
         * formatted like the body text. It casts its host to ActivityDetailActivity and reads that
         * activity's loaded field, so it needs that host and a finished load.
         */
        @Deprecated
        public static class AddToCalendarDialog extends DialogFragment {
            /**
             * Positions of the checked dates in the dialog list; it is recreated empty each time
             * onCreateDialog runs.
             */
            ArrayList<Integer> selectedItems;

            @NonNull
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {

                selectedItems = new ArrayList<Integer>();
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.add_to_calendar_dialog_title));
                ArrayList<String> dateStrings = new ArrayList<String>();
                for (EventInstance eventInstance : ((ActivityDetailActivity)getActivity()).activity.getEvent().getEventStartFinishDateList()) {
                    dateStrings.add(DateFormats.formatFullDate(eventInstance.eventDate));
                }
                // Copies the list into an array of exactly the right size, because
                // setMultiChoiceItems takes an array.
                String[] dateStringsArray = new String[dateStrings.size()];
                dateStrings.toArray(dateStringsArray);

                // Passing null for the checked states makes every date start unchecked.
                builder.setMultiChoiceItems(
                        dateStringsArray,
                        null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Integer.valueOf makes remove() remove by value rather than by
                                // index. For example, with which = 3 and the list [3], remove(3)
                                // as an int would look for index 3 and throw.
                                if (isChecked) {
                                    // If the user checked the item, add it to the selected items
                                    selectedItems.add(which);
                                }
                                else if (selectedItems.contains(which)) {
                                    // Else, if the item is already in the array, remove it
                                    selectedItems.remove(Integer.valueOf(which));
                                }
                            }
                        })

                        // Set the action buttons
                        .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                            // AlertDialog closes itself when a button is clicked, so these empty
                            // handlers only dismiss the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                return builder.create();
            }
        }

    }
}
