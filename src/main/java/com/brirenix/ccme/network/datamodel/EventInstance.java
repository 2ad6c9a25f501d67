package com.brirenix.ccme.network.datamodel;

import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.component.VEvent;

/**
 * A data model class holding the parameters for creating a new event in
 * an existing calendar.  It builds its calData from the fields of an
 * existing calendar event.
 */
public class EventInstance {
    /**
     * Full iCalendar text of the whole calendar, not only the event, or null if writing it failed
     * in buildCalData.
     */
    private String calData;
    public String calHref;
    public Pair<Date, Date> eventDate;
    public boolean isAllDayEvent;
    public String summary;
    public String timeZone;

    /**
     * Constructs a new EventInstance.
     * @param calHref The path of the calendar that this event occurs on.
     * @param existingCalendar The ical4j {@link Calendar} object representing
     *                         the calendar that this event occurs on.
     * @param isAllDayEvent Whether this is an all day event or not.
     * @param eventDate A {@link Pair} whose first element is the datetime
     *                  when the event starts, and second when it ends.
     * @param summary The summary of the event.
     * @param timeZone The time zone this event occurs in.
     */
    public EventInstance(String calHref, Calendar existingCalendar,
                         boolean isAllDayEvent, Pair<Date, Date> eventDate,
                         String summary, String timeZone) {
        this.calHref = calHref;
        this.eventDate = eventDate;
        this.isAllDayEvent = isAllDayEvent;
        this.summary = summary;
        this.timeZone = timeZone;
        // calData is built from existingCalendar, and its event summary comes from that calendar's
        // VEVENT, not from the summary argument.
        this.calData = buildCalData(existingCalendar, eventDate,
                isAllDayEvent);
    }

    /**
     * Constructs a new EventInstance from raw calData.
     *
     * @param calHref The path of the calendar that this event occurs on.
     * @param calData A string of iCalendar calData.  This information is
     *                copied literally to the cal data field of this class.
     * @param eventDate A {@link Pair} whose first element is the datetime
     *                  when the event starts, and second when it ends.
     * @param summary The summary of the event.
     * @param timeZone The time zone this event occurs in.
     */
    public EventInstance(String calHref, String calData,
                         Pair<Date, Date> eventDate, String summary,
                         String timeZone) {
        this.calHref = calHref;
        this.eventDate = eventDate;
        this.calData = calData;
        this.summary = summary;
        this.timeZone = timeZone;
        // Always false here, whatever calData holds; calData is stored as given and never parsed.
        this.isAllDayEvent = false;
    }

    public String getCalData() {
        return this.calData;
    }

    /**
     * Given a calendar object, datepair containing start and end times,
     * and a boolean for whether the event should be all day, replaces the
     * calendar's VEVENT with a new one and returns the calendar as a string
     * that can be used as the calData.
     * @param cal An ical4j calendar.
     * @param eventDate A pair containing start and end event Dates.
     * @param allDay Whether the event should be all day or not
     * @return The calendar as a string, or null if writing it failed.
     */
    private String buildCalData(
            Calendar cal,
            Pair<Date, Date> eventDate,
            boolean allDay) {
        String calData = null;

        // Replace the existing event with one at the given dates
        ComponentList components = cal.getComponents();
        // Only the first VEVENT is replaced. cal must hold one with a SUMMARY, since its summary
        // is read below after removal.
        VEvent toRemove = (VEvent)components.getComponent("VEVENT");
        components.remove(toRemove);

        VEvent newEvent;
        // All-day events get date-only ical4j values and timed events get DateTime values, so the
        // written start and end differ in form.
        if (allDay) {
            newEvent = new VEvent(
                    new net.fortuna.ical4j.model.Date(eventDate.first),
                    new net.fortuna.ical4j.model.Date(eventDate.second),
                    toRemove.getSummary().getValue());
        } else {
            newEvent = new VEvent(new DateTime(eventDate.first),
                    new DateTime(eventDate.second),
                    toRemove.getSummary().getValue());
        }
        try {
            // A fresh random UID is made on each call, so every rebuild gives the event a new
            // identity. If creating it fails, the event is still added, only without a UID.
            PropertyFactoryImpl factory = PropertyFactoryImpl.getInstance();
            newEvent.getProperties().add(
                    factory.createProperty(Property.UID, null,
                                    UUID.randomUUID().toString()));
        } catch (Exception e) {
            Log.e(EventInstance.class.getName(),
                    "Error creating UID property", e);
        }
        // The event is added to the list taken from cal, which is what gets written below.
        components.add(newEvent);

        StringWriter out = new StringWriter();
        // On an IOException or a validation failure the error is logged and null is returned, so
        // calData ends up null.
        try {
            CalendarOutputter outputter = new CalendarOutputter();
            outputter.output(cal, out);
            calData = out.toString();
        } catch (IOException e) {
            Log.e(EventInstance.class.getName(), "Error writing calData", e);
        } catch (ValidationException e) {
            Log.e(EventInstance.class.getName(),
                    "Error writing calData: validation failed", e);
        }
        return calData;
    }
}
