/*
 * Body of bookActivity and addToCalendar, sent as a calendar_dates array.
 */
package com.brirenix.ccme.network.datamodel;

import java.util.List;

public class CalendarDateList {

    public List<CalendarDateEntries> calendarDates;

}
