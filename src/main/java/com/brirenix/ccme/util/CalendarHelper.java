/*
 * Adds events to the device calendar in two ways. insertCalendarEvents writes rows straight into
 * the calendar provider under the first calendar it finds, inside an Observable that does the work
 * on subscribe. insertRecurringCalendarEvent hands one event to the calendar app's insert screen.
 * Both read the title, start, end and all-day flag from an EventInstance, and eventValues adds the
 * calendar id and a time zone.
 */
package com.brirenix.ccme.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.brirenix.ccme.network.datamodel.EventInstance;

import java.util.List;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscriber;

/**
 * Puts event dates into the device calendar.
 */
public class CalendarHelper {

    /**
     * Writes every instance into the first calendar of the device, then completes. With no
     * calendar, or when an insert fails, it ends with onError.
     */
    public static Observable<Void> insertCalendarEvents(final Context ctx, final List<EventInstance> instances) {
        // Nothing is written until something subscribes, and each subscription inserts the whole
        // list again. The work runs on the subscribing thread unless a scheduler is added.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    ContentResolver resolver = ctx.getContentResolver();
                    long calendarId = firstCalendarId(resolver);
                    // firstCalendarId returns -1 both for a null cursor and for an empty one, so
                    // either case means there is no calendar.
                    if (calendarId < 0) {
                        subscriber.onError(new IllegalStateException("No calendar on this device"));
                        return;
                    }
                    // Inserts are neither batched nor undone: if the third of five fails, the
                    // first two stay in the calendar and the exception ends the stream.
                    for (EventInstance instance : instances) {
                        resolver.insert(CalendarContract.Events.CONTENT_URI, eventValues(calendarId, instance));
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Any exception, for example a SecurityException when calendar permission is
                    // missing, goes to onError instead of escaping the subscribe call.
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Opens the calendar app's insert screen prefilled with the instance; the user saves it
     * there. The instance carries no recurrence rule.
     */
    public static void insertRecurringCalendarEvent(Context ctx, EventInstance instance) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, instance.summary);
        // eventDate.first is used as the start and second as the end, both passed as getTime
        // milliseconds.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, instance.eventDate.first.getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, instance.eventDate.second.getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, instance.isAllDayEvent);
        ctx.startActivity(intent);
    }

    private static long firstCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // Takes the first row the provider returns; when there are several calendars, which
            // one that is depends on the provider's ordering.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues eventValues(long calendarId, EventInstance instance) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, instance.summary);
        values.put(CalendarContract.Events.DTSTART, instance.eventDate.first.getTime());
        values.put(CalendarContract.Events.DTEND, instance.eventDate.second.getTime());
        // The provider stores the all-day flag as an integer, 1 or 0.
        values.put(CalendarContract.Events.ALL_DAY, instance.isAllDayEvent ? 1 : 0);
        // The provider requires a time zone, and UTC for all-day events.
        String timeZone = instance.isAllDayEvent ? "UTC"
                : instance.timeZone != null ? instance.timeZone : TimeZone.getDefault().getID();
        // For example, an all-day instance that has its own timeZone still gets UTC, while a timed
        // instance with a null timeZone gets the device's default id.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
        return values;
    }
}
