/*
 * Holds one scheduled time for an activity: start and end stamps in seconds since the epoch, a
 * timezone offset string and an optional human-written replacement text. getFormattedDate turns
 * these into a display string.
 */
package com.brirenix.ccme.network.datamodel;

import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class Time {

    private String timeId;

    private String activityId;

    private String humanDatetimeOverride;

    /**
     * Seconds, not milliseconds: getFormattedDate multiplies this value and endtUtcstamp by 1000
     * before building a Date.
     */
    private long startUtcstamp;

    private long endtUtcstamp;

    private String timezoneOffset;

    public Time() {}

    public String getTimeId() {
        return timeId;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getHumanDatetimeOverride() {
        return humanDatetimeOverride;
    }

    public void setHumanDatetimeOverride(String humanDatetimeOverride) {
        this.humanDatetimeOverride = humanDatetimeOverride;
    }

    public long getStartUtcstamp() {
        return startUtcstamp;
    }

    public void setStartUtcstamp(long startUtcstamp) {
        this.startUtcstamp = startUtcstamp;
    }

    public long getEndtUtcstamp() {
        return endtUtcstamp;
    }

    public void setEndtUtcstamp(long endtUtcstamp) {
        this.endtUtcstamp = endtUtcstamp;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    /**
     * Formats this Time entry as a pretty string.  This can be displayed
     * to the user.
     * @return The human readable override if set, otherwise a formatted
     * string of the date and times in the default locale.
     */
    public String getFormattedDate() {
        String dateString;
        // A non-null override is returned unchanged, and the timestamps are then ignored.
        if (this.humanDatetimeOverride != null) {
            dateString = this.humanDatetimeOverride;
        } else {
            // Seconds are scaled to milliseconds, so 1000 becomes 1000000 ms. The result is
            // formatted with the default locale and default time zone, so timezoneOffset plays no
            // part here.
            Date start = new Date(getStartUtcstamp() * 1000);
            Date finish = new Date(getEndtUtcstamp() * 1000);
            StringBuilder sb = new StringBuilder();
            sb.append(SimpleDateFormat.getDateTimeInstance()
                    .format(start));
            sb.append(" - ");
            sb.append(SimpleDateFormat.getDateTimeInstance()
                    .format(finish));
            dateString = sb.toString();
        }
        return dateString;
    }
}
