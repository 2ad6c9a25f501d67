/*
 * Tests how EventDateCalendarItem expands an iCalendar VEVENT into EventInstance dates, and how
 * Event filters and sorts them. item splices DTSTART and DTEND suffixes and an optional RRULE into
 * a fixed VEVENT with summary Walk. timed writes UTC date-times, and allDay writes one-day
 * VALUE=DATE spans. All times are offsets from NOW, so each run tests relative to the current day.
 */
package com.brirenix.ccme.network.datamodel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventDatesTest {
    /**
     * NOW is cut to whole seconds because timed writes date-times to the second; otherwise parsed
     * starts could not equal NOW-based values.
     */
    static final long H = 3600000L, D = 24 * H, NOW = System.currentTimeMillis() / 1000 * 1000;

    static String utc(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    static EventDateCalendarItem item(String start, String end, String rrule) {
        EventDateCalendarItem i = new EventDateCalendarItem();
        // iCalendar lines end in CRLF, so a non-empty rrule must bring its own trailing \r\n.
        i.setCalData("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//t//EN\r\nBEGIN:VEVENT\r\nUID:u1\r\nSUMMARY:Walk\r\nDTSTART"
                + start + "\r\nDTEND" + end + "\r\n" + rrule + "END:VEVENT\r\nEND:VCALENDAR\r\n");
        return i;
    }

    static EventDateCalendarItem timed(long start, long end, String rrule) {
        return item(":" + utc("yyyyMMdd'T'HHmmss'Z'", start), ":" + utc("yyyyMMdd'T'HHmmss'Z'", end), rrule);
    }

    static EventDateCalendarItem allDay(long day, String rrule) {
        return item(";VALUE=DATE:" + utc("yyyyMMdd", day), ";VALUE=DATE:" + utc("yyyyMMdd", day + D), rrule);
    }

    // One-off: one instance with the given dates and raw calData; all-day (VALUE=DATE): UTC midnight, exactly one day.
    @Test public void oneOffAndAllDayDates() {
        EventDateCalendarItem one = timed(NOW + 2 * D, NOW + 2 * D + H, "");
        List<EventInstance> list = one.getEventStartAndFinishDates();
        assertFalse(one.isRecurring());
        assertEquals(1, list.size());
        assertEquals(NOW + 2 * D, list.get(0).eventDate.first.getTime());
        assertEquals(NOW + 2 * D + H, list.get(0).eventDate.second.getTime());
        assertEquals("Walk", list.get(0).summary);
        assertEquals(one.getCalData(), list.get(0).getCalData());

        EventInstance day = allDay(NOW + 5 * D, "").getEventStartAndFinishDates().get(0);
        // allDay formats NOW + 5 D as a UTC day, whose midnight is (NOW / D + 5) * D; for example,
        // NOW = 2.5 D gives 7 D.
        assertEquals((NOW / D + 5) * D, day.eventDate.first.getTime());
        assertEquals(D, day.eventDate.second.getTime() - day.eventDate.first.getTime());

        EventDateCalendarItem weekly = allDay(NOW + D, "RRULE:FREQ=WEEKLY\r\n");
        EventInstance first = weekly.getEventStartAndFinishDates().get(0);
        assertTrue(weekly.isAllDay() && first.isAllDayEvent);
        assertTrue(first.getCalData().contains("DTSTART;VALUE=DATE:" + utc("yyyyMMdd", NOW + D)));
    }

    // Recurring: at most 20, none before today, none past a year; the event drops finished ones.
    @Test public void recurringDatesCappedByCountAndYear() {
        long midnight = NOW / D * D;
        // Starting 30 days back, far more than 20 days lie ahead, so the cap of 20 decides the
        // size, not the year limit.
        EventDateCalendarItem daily = timed(midnight - 30 * D, midnight - 30 * D + 1000, "RRULE:FREQ=DAILY\r\n");
        List<EventInstance> list = daily.getEventStartAndFinishDates();
        assertTrue(daily.isRecurring());
        assertEquals(20, list.size());
        assertTrue(list.get(0).eventDate.first.getTime() >= midnight);
        assertEquals(1000, list.get(19).eventDate.second.getTime() - list.get(19).eventDate.first.getTime());

        Event event = new Event();
        event.setEventDates(new ArrayList<>(Arrays.asList(daily)));
        List<EventInstance> coming = event.getEventStartFinishDateList();
        // Today's instance ends one second after midnight, normally before NOW, so Event drops it
        // and begins with tomorrow's.
        assertEquals(midnight + D, coming.get(0).eventDate.first.getTime());
        assertEquals(list.subList(list.indexOf(coming.get(0)), 20), coming);

        List<EventInstance> fourWeekly = timed(NOW - 10 * D, NOW - 10 * D + H, "RRULE:FREQ=WEEKLY;INTERVAL=4\r\n")
                .getEventStartAndFinishDates();
        // From 10 days back, the next start is NOW + 18 D, then one every 28 days; 18 + 12 * 28 =
        // 354 days is the 13th and last, and 382 days is past a year.
        assertEquals(13, fourWeekly.size());
        assertEquals(NOW + 354 * D, fourWeekly.get(12).eventDate.first.getTime());
    }

    // The rebuilt VEVENT of a recurring instance keeps its own start, end, summary and gets a UID.
    @Test public void instanceCalDataRebuildsTheEvent() {
        // get(1) is a later occurrence, not the one written as DTSTART, so the rebuilt VEVENT must
        // carry that instance's own dates.
        EventInstance second = timed(NOW - 7 * D + H, NOW - 7 * D + 2 * H, "RRULE:FREQ=DAILY\r\n")
                .getEventStartAndFinishDates().get(1);
        String cal = second.getCalData();
        assertEquals(cal.indexOf("BEGIN:VEVENT"), cal.lastIndexOf("BEGIN:VEVENT"));
        // The rebuilt dates are expected as local times with no Z, in the default time zone.
        SimpleDateFormat local = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        assertTrue(cal.contains("DTSTART:" + local.format(second.eventDate.first)));
        assertTrue(cal.contains("DTEND:" + local.format(second.eventDate.second)));
        assertTrue(cal.contains("SUMMARY:Walk") && cal.matches("(?s).*UID:[-0-9a-f]{36}.*"));
    }

    // One-off dates: finished ones dropped, one in progress kept, one lacking DTEND skipped, sorted by start.
    @Test public void eventDateListDropsPastAndSorts() {
        EventDateCalendarItem noEnd = new EventDateCalendarItem();
        noEnd.setCalData(timed(NOW + D, NOW + D + H, "").getCalData().replaceAll("DTEND[^\r]*\r\n", ""));
        Event event = new Event();
        // Among the five dates, one is missing DTEND, one finished two days ago, and one runs from
        // an hour ago to an hour ahead. Only the running one, tomorrow's and the one five days
        // ahead should remain, in that order.
        event.setEventDates(new ArrayList<>(Arrays.asList(timed(NOW + 5 * D, NOW + 5 * D + H, ""), noEnd,
                timed(NOW - 2 * D, NOW - 2 * D + H, ""), timed(NOW - H, NOW + H, ""), timed(NOW + D, NOW + D + H, ""))));
        long[] starts = event.getEventStartFinishDateList().stream().mapToLong(e -> e.eventDate.first.getTime()).toArray();
        assertArrayEquals(new long[]{NOW - H, NOW + D, NOW + 5 * D}, starts);
    }
}
