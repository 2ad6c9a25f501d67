package com.brirenix.ccme.network.datamodel;

import android.util.Pair;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A survey with its URL, an active date range id and the time range
 * in which it is active.
 */
public class Survey {

    private URI surveyUrl;

    private String activeDateRangeId;

    // POSIX timestamp in SECONDS
    private long surveyActiveStart;

    // POSIX timestamp in SECONDS
    private long surveyActiveEnd;

    /**
     * This flag is stored as received and is not derived from the start and end times.
     */
    private boolean surveyActive;

    public Survey() {}

    public URI getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(URI surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getActiveDateRangeId() {
        return activeDateRangeId;
    }

    public void setActiveDateRangeId(String activeDateRangeId) {
        this.activeDateRangeId = activeDateRangeId;
    }

    public long getSurveyActiveStart() {
        return surveyActiveStart;
    }

    public void setSurveyActiveStart(long surveyActiveStart) {
        this.surveyActiveStart = surveyActiveStart;
    }

    public long getSurveyActiveEnd() {
        return surveyActiveEnd;
    }

    public void setSurveyActiveEnd(long surveyActiveEnd) {
        this.surveyActiveEnd = surveyActiveEnd;
    }

    public boolean isSurveyActive() {
        return surveyActive;
    }

    public void setSurveyActive(boolean surveyActive) {
        this.surveyActive = surveyActive;
    }

    /**
     * Formats the active time range as a pretty string.  This can be
     * displayed to the user.
     *
     * @return A pretty formatted string of the date and times in the
     * default locale.
     */
    public String getFormattedDate() {
        // Seconds are converted to milliseconds for Date. The long product keeps large values
        // exact, so 1500000000 s becomes 1500000000000 ms.
        Date start = new Date(getSurveyActiveStart() * 1000);
        Date finish = new Date(getSurveyActiveEnd() * 1000);
        StringBuilder sb = new StringBuilder();

        // Uses the device's default locale and time zone, so the same survey prints differently on
        // different devices.
        sb.append(SimpleDateFormat.getDateTimeInstance().format(start));
        sb.append(" - ");
        sb.append(SimpleDateFormat.getDateTimeInstance().format(finish));

        return sb.toString();
    }

    /**
     * Gets the start time and finish time of this survey.
     *
     * @return A {@link Pair} whose first value is {@link Date} representing
     * the time this survey starts, and second is a {@link Date} representing
     * when this survey ends.
     */
    public Pair<Date, Date> getStartAndFinishTimes() {
        // This uses the same seconds-to-milliseconds conversion as getFormattedDate, and both must
        // match the field units.
        Date start = new Date(getSurveyActiveStart() * 1000);
        Date finish = new Date(getSurveyActiveEnd() * 1000);

        return Pair.create(start, finish);
    }

}
