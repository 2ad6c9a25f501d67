/*
 * Robolectric tests that drive the detail, booking and add-to-calendar screens against the stub
 * server supplied by StubTest, which also provides signIn, idleUntil and stub. The helpers open
 * screens the way the app's navigation does, find action buttons by their Type tag, fake a single
 * device calendar through the shadow content resolver, and read back what was inserted into it.
 * Expected dates are built relative to today at 18:30 local time, in the form the assertions
 * expect the screens to show and send.
 */
package com.brirenix.ccme;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirenix.ccme.util.NavigationHelper;
import com.brirenix.ccme.widgets.ActionView;

import net.fortuna.ical4j.model.DateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivityDetailJobsTest extends StubTest {

    /**
     * Removes and returns the oldest activity intent not yet taken, so calls must follow the order
     * in which screens were started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static long start(int day) {
        // For example, day 3 gives today plus 3 days at 18:30 in the default zone, as epoch
        // milliseconds.
        return LocalDate.now().plusDays(day).atTime(18, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String shown(int day) {
        // Formats with the default locale and zone; the end part of the line is always the literal
        // " - 20:00".
        return new SimpleDateFormat("E, dd MMM yyyy HH:mm").format(new Date(start(day))) + " - 20:00";
    }

    private static ActivityDetailActivity open(String id) {
        // Starts from a throwaway activity, and the detail screen is then built from the intent
        // that call produced, so it gets the same extras as in the app.
        NavigationHelper.navigateToActivity(Robolectric.buildActivity(android.app.Activity.class).get(), id);
        return Robolectric.buildActivity(ActivityDetailActivity.class, next()).setup().get();
    }

    private static View action(android.app.Activity a, ActionView.Type type) {
        // Works because ActionView tags each button with its Type.
        return a.findViewById(R.id.fragment_banner_actions).findViewWithTag(type);
    }

    private static ShadowContentResolver resolver() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
    }

    private static void oneCalendar() {
        RoboCursor calendars = new RoboCursor();
        // One row holding calendar id 7; calendarStarts then requires every insert to use that id.
        calendars.setResults(new Object[][]{{7L}});
        resolver().setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
    }

    private static List<Long> calendarStarts() {
        List<Long> starts = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : resolver().getInsertStatements()) {
            // An insert to any other URI or calendar fails the test inside this helper.
            assertEquals(CalendarContract.Events.CONTENT_URI, s.getUri());
            assertEquals(7L, (long) s.getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
            starts.add(s.getContentValues().getAsLong(CalendarContract.Events.DTSTART));
        }
        return starts;
    }

    // Job 9: an event's dates, costs, header, Call and Map; an info item shows title and body only.
    @Test
    public void detailShowsEventAndInfo() throws Exception {
        signIn();
        ActivityDetailActivity a = open("101");
        TextView body = a.findViewById(R.id.content_body);
        // Waits for the detail to load; the cost section arrives last in the body text.
        idleUntil(() -> body.getText().toString().contains("Event Costs:"));
        assertTrue(body.getText().toString().startsWith("Choir rehearsal\n\nOpen rehearsal; new voices welcome."));
        assertTrue(body.getText().toString().contains(
                "Event Dates:\n" + shown(3) + "\n" + shown(6) + "\n\nEvent Costs:\n£2 per session"));
        assertEquals(shown(3) + "\nSt Mary's Hall, Church Lane",
                ((TextView) a.findViewById(R.id.widget_detail_header_text)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_banner_heading).getVisibility());

        action(a, ActionView.Type.CALL).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01234 567891", call.getDataString());
        action(a, ActionView.Type.MAP).performClick();
        Intent map = next();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The message argument prints the actual URI if the prefix check fails.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:51.5081,-0.129?q=St"));

        ActivityDetailActivity info = open("110");
        TextView infoBody = info.findViewById(R.id.content_body);
        idleUntil(() -> infoBody.getText().length() > 0);
        assertEquals("Bin collection changes\n\nFrom next month bins are collected on Tuesdays.\n\n",
                infoBody.getText().toString());
        // An info item hides both the action row and the heading.
        assertEquals(View.GONE, info.findViewById(R.id.fragment_banner_actions).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.fragment_banner_heading).getVisibility());
    }

    // Job 10: Book -> booking screen -> one selected date booked -> Yes -> that date in the device calendar.
    @Test
    public void bookSelectedDateThenAddToCalendar() throws Exception {
        signIn();
        ActivityDetailActivity a = open("101");
        View book = action(a, ActionView.Type.BOOK);
        idleUntil(() -> book.getVisibility() == View.VISIBLE);
        book.performClick();
        BookingActivity b = Robolectric.buildActivity(BookingActivity.class, next()).setup().get();
        ListView list = b.findViewById(R.id.booking_activity_dates_list);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // Picks the second date, which is start(6) and matches the booked-date check below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        View selected = b.findViewById(R.id.booking_activity_book_selected_button);
        assertTrue(selected.isEnabled());
        selected.performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        List<String> booked = stub.recordedDates("book", "101");
        assertEquals(1, booked.size());
        // The recorded date string is parsed with ical4j so it can be compared as milliseconds.
        assertEquals(start(6), new DateTime(booked.get(0)).getTime());

        // The calendar must exist before Yes is tapped, because the insert happens after that tap.
        oneCalendar();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes once the calendar write is done, so the inserts can be read after
        // this.
        idleUntil(b::isFinishing);
        assertEquals(Arrays.asList(start(6)), calendarStarts());
    }

    // Job 10, error path: a non-bookable event has no Book button, and the server's refusal shows.
    @Test
    public void bookingRefusedShowsServerMessage() throws Exception {
        signIn();
        ActivityDetailActivity a = open("103");
        idleUntil(() -> action(a, ActionView.Type.MAP).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, action(a, ActionView.Type.BOOK).getVisibility());

        // Opened directly with an explicit intent, since event 103 shows no Book button to tap.
        Intent intent = new Intent(a, BookingActivity.class).putExtra(BookingActivity.ACTIVITY_ID, "103");
        BookingActivity b = Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
        View all = b.findViewById(R.id.booking_activity_book_all_button);
        idleUntil(all::isEnabled);
        all.performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Allotment open day cannot be booked.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal the button is enabled again and nothing has been written to the
        // calendar.
        assertTrue(all.isEnabled());
        assertTrue(resolver().getInsertStatements().isEmpty());
    }

    // Job 11: Add to calendar -> Add all -> both dates sent and written to the device calendar.
    @Test
    public void addAllDatesToCalendar() throws Exception {
        signIn();
        ActivityDetailActivity a = open("101");
        View add = action(a, ActionView.Type.ADD_TO_CALENDAR);
        idleUntil(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        AddToCalendarActivity c = Robolectric.buildActivity(AddToCalendarActivity.class, next()).setup().get();
        View all = c.findViewById(R.id.add_to_calendar_activity_book_all_button);
        idleUntil(all::isEnabled);
        // The calendar is set up before the tap so that the write after sending finds it.
        oneCalendar();
        all.performClick();
        idleUntil(c::isFinishing);
        // Both dates reach the stub before the device calendar is written.
        assertEquals(2, stub.recordedDates("calendar", "101").size());
        assertEquals(Arrays.asList(start(3), start(6)), calendarStarts());
    }

    // Job 11, error path: with no calendar on the device nothing is written and the failure shows.
    @Test
    public void addToCalendarWithoutCalendarFails() throws Exception {
        // No oneCalendar call here, so the calendar query finds no calendar to write to.
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddToCalendarActivity.class)
                .putExtra(AddToCalendarActivity.ACTIVITY_ID, "101");
        AddToCalendarActivity c = Robolectric.buildActivity(AddToCalendarActivity.class, intent).setup().get();
        View all = c.findViewById(R.id.add_to_calendar_activity_book_all_button);
        idleUntil(all::isEnabled);
        all.performClick();
        idleUntil(c::isFinishing);
        // The failure is shown as a toast, and the screen still finishes.
        assertEquals("Adding events to local calendar failed", ShadowToast.getTextOfLatestToast());
        assertTrue(resolver().getInsertStatements().isEmpty());
    }
}
