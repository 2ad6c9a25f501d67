package com.brirenix.ccme.network.datamodel;

import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarParser;
import net.fortuna.ical4j.data.CalendarParserFactory;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.ParameterFactoryRegistry;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.PropertyFactoryRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.RRule;

/**
 * Wraps one calendar entry whose calData holds iCalendar text. It parses the text on first use and
 * caches the resulting instances.
 */
public class EventDateCalendarItem {

    private String calHref;
    private String calEtag;
    private String calData;

    // Fields parsed from the calData

    private boolean isRecurring;
    private String timeZone;

    private List<EventInstance> eventInstances;
    private String recurrenceRule;
    private boolean isAllDay;

    public String getCalHref() {
        return calHref;
    }

    public void setCalHref(String calHref) {
        this.calHref = calHref;
    }

    public String getCalEtag() {
        return calEtag;
    }

    public void setCalEtag(String calEtag) {
        this.calEtag = calEtag;
    }

    public String getCalData() {
        return calData;
    }

    public void setCalData(String calData) {
        this.calData = calData;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Returns a List of the start and finish dates for this event.
     * For non-repeating Events this will be a singleton list object. If the event is a repeating event
     * then this will return a list with as many entries as there were calculated occurrences of the
     * event. (Maximum 20 occurrences in the next 12 months).
     * If you want the event duration then get the Date objects from
     * the Pair element.
     * If you only want the event start, then get the Date object from the first pair element.
     *
     * @return a List containing the start and finish dates for this event.
     */
    public List<EventInstance> getEventStartAndFinishDates() {
        // eventInstances is assigned before parsing starts. After a failed parse it stays
        // non-null, possibly empty, so later calls do not parse again.
        if (eventInstances == null) {
            try {
                parseDatesFromCalData();
            } catch (Exception e) {
                Log.e(EventDateCalendarItem.class.getName(), "Error", e);
            }
        }

        return eventInstances;
    }


    /**
     * Indicates whether or not this event item is a repeating event.
     * @return boolean value of true if repeating event, false if not.
     */
    public boolean isRecurring() {
        // Triggers the same lazy parse as getEventStartAndFinishDates, so isRecurring is valid
        // only after this check.
        if (eventInstances == null) {
            try {
                parseDatesFromCalData();
            } catch (Exception e) {
                Log.e(EventDateCalendarItem.class.getName(), "Error", e);
            }
        }

        return isRecurring;
    }

    /**
     * Helper method to return the recurrence rule (if this is a recurring event item).
     * For non-recurring event items it returns null, and it always returns null if it is called
     * before the calData has been parsed.
     */
    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    /**
     * Returns true if the event defined by this EventDate is an all day event. False otherwise.
     */
    public boolean isAllDay() {
        return isAllDay;
    }

    /**
     * Fills eventInstances, timeZone, isRecurring, recurrenceRule and isAllDay. A missing DTEND or SUMMARY
     * throws out of here, and the callers catch and log it.
     */
    private void parseDatesFromCalData() throws IOException, ParserException {
        // Private helper method to parse the calData field and extract the dates contained within. If the icalendar
        // Event is a repeating event then calculate up to 20 occurrences in the next year and add them to the dates list.
        eventInstances = new ArrayList<EventInstance>();

        net.fortuna.ical4j.model.Calendar calAsModel = getCalendarModel();
        ComponentList eventComponentList = calAsModel.getComponents("VEVENT");

        // Only the first VEVENT is read. Any further VEVENTs in calData are ignored.
        Component eventComponent = (Component) eventComponentList.get(0); // Assume just have one event in the list.

        // Get the event name:
        String eventName = eventComponent.getProperty("SUMMARY").getValue();
        DtStart eventDtStart = (DtStart) eventComponent.getProperty("DTSTART");
        if (eventDtStart.getTimeZone() != null) {
            timeZone = eventDtStart.getTimeZone().getID();
        } else {
            timeZone = "Etc/UTC"; // No timezone given: fall back to UTC
        }

        DtEnd eventDtEnd = (DtEnd) eventComponent.getProperty("DTEND");

        // Duration in milliseconds, applied to each recurrence start to get its end. For example,
        // 10:00 to 11:30 gives 5400000.
        long eventDuration = eventDtEnd.getDate().getTime() - eventDtStart.getDate().getTime();

        RRule rRule = (RRule) eventComponent.getProperty("RRULE");
        // No RRULE means one instance built from DTSTART and DTEND.
        if (rRule != null) {
            // If null this is just a single-instance Event
            isRecurring = true;
            recurrenceRule = rRule.getValue();

            // We'll only calculate up to this date for repeating events:
            java.util.Calendar calendarCheckUp = java.util.Calendar.getInstance();
            calendarCheckUp.setTime(new Date());
            // Caps generated occurrences at one year from now.
            calendarCheckUp.add(java.util.Calendar.YEAR, 1);

            net.fortuna.ical4j.model.Date checkUpTo = new net.fortuna.ical4j.model.Date(calendarCheckUp.getTime());

            DateList dateList;
            // Asks only for occurrences from now up to the cap, at most 20. Occurrences that
            // started before now are not generated.
            dateList = rRule.getRecur().getDates(eventDtStart.getDate(), new net.fortuna.ical4j.model.Date(),
                    checkUpTo, Value.DATE_TIME, 20);


            for (Object o : dateList) {
                net.fortuna.ical4j.model.Date rruleDate = (net.fortuna.ical4j.model.Date) o;

                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(rruleDate);

                cal.add(java.util.Calendar.MILLISECOND, (int) eventDuration); // Set to end of event

                Date endDate = cal.getTime();

                isAllDay = false;
                // If this is an all day event, then set it as such:
                if (eventDuration == DateUtils.DAY_IN_MILLIS) {
                    isAllDay = true;
                }
                eventInstances.add(new EventInstance(calHref, calAsModel, isAllDay,
                                                        Pair.create(new Date(rruleDate.getTime()), endDate),
                                                        eventName, timeZone));
            }
        } else {
            // Not a repeating event
            isRecurring = false;
            isAllDay = eventDuration == DateUtils.DAY_IN_MILLIS;
            eventInstances.add(new EventInstance(calHref, calData,
                    Pair.create(eventDtStart.getDate(), eventDtEnd.getDate()), eventName, timeZone));
        }
    }

    private static DateFormat format = new SimpleDateFormat();

    private net.fortuna.ical4j.model.Calendar getCalendarModel() throws IOException, ParserException {
        CalendarParser parser = CalendarParserFactory.getInstance().createParser();
        PropertyFactoryRegistry propertyFactoryRegistry = new PropertyFactoryRegistry();
        // Gives the builder a factory for the ACKNOWLEDGED property name alongside the standard
        // ones.
        propertyFactoryRegistry.register("ACKNOWLEDGED", PropertyFactoryImpl.getInstance());
        ParameterFactoryRegistry parameterFactoryRegistry = new ParameterFactoryRegistry();
        // A new registry and parser are made on every call. Nothing is shared between items.
        TimeZoneRegistry timeZoneRegistry = TimeZoneRegistryFactory.getInstance().createRegistry();
        // parse the calendar
        CalendarBuilder calendarBuilder =
                new CalendarBuilder(parser, propertyFactoryRegistry, parameterFactoryRegistry, timeZoneRegistry);
        StringReader stringReader = new StringReader(calData);
        net.fortuna.ical4j.model.Calendar icalendar = calendarBuilder.build(stringReader);
        return icalendar;
    }
}
