/*
 * One element of a booking or calendar request body, sent as ccme_cal_href and cal_data.
 */
package com.brirenix.ccme.network.datamodel;

public class CalendarDateEntries {

    public String ccmeCalHref;
    public String calData;

}
