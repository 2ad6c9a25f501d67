/*
 * Checks three display rules of the data model: DateFormats.formatFullDate for a short span and a
 * full-day span, Survey's conversion of second-based active times to Dates, and how SearchResults
 * maps a flat position onto its category lists.
 */
package com.brirenix.ccme.network.datamodel;

import android.util.Pair;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    // Hours print 00-23 (00:30, not 24:30); exactly 24 h prints only the start.
    @Test public void fullDateMidnightAndOneDayRule() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 3, 0, 30, 0);
        Date start = c.getTime();
        // 15 * 60000 = 900000 ms puts the end at 00:45 on the same day.
        String span = DateFormats.formatFullDate(Pair.create(start, new Date(start.getTime() + 15 * 60000)));
        assertTrue(span, span.endsWith(" 00:30 - 00:45"));
        String oneDay = DateFormats.formatFullDate(Pair.create(start, new Date(start.getTime() + 86400000L)));
        // The full-day form must equal the span's text up to " - ", so the date and start time
        // with no end.
        assertEquals(span.substring(0, span.indexOf(" - ")), oneDay);
    }

    // The server sends survey times in seconds.
    @Test public void surveyTimesFromSeconds() {
        Survey survey = new Survey();
        survey.setSurveyActiveStart(1500000000L);
        survey.setSurveyActiveEnd(1500003600L);
        Pair<Date, Date> times = survey.getStartAndFinishTimes();
        // 1500000000 s times 1000 gives 1500000000000 ms.
        assertEquals(1500000000000L, times.first.getTime());
        assertEquals(1500003600000L, times.second.getTime());
    }

    // Flat positions run events, info, layers, messages, surveys, skipping empty lists.
    @Test public void searchPositionsSkipEmptyLists() {
        // Gson accepts the unquoted names and values because fromJson reads leniently.
        SearchResults r = new Gson().fromJson("{results:{events:[{id:e1}],info:[{id:i1}],layers:[{id:l1},{id:l2}],"
                + "messages:[],surveys:[{id:s1}]}}", SearchResults.class);
        StringBuilder sb = new StringBuilder();
        // getTotalCount is 5 here (1 + 1 + 2 + 0 + 1), and the loop runs to 5 inclusive, so the
        // last step checks the out-of-range answer: Unknown and a null result.
        for (int i = 0; i <= r.getTotalCount(); i++) {
            SearchResults.Result result = r.getResult(i);
            sb.append(r.getCategory(i)).append(':').append(result == null ? null : result.getId()).append(' ');
        }
        assertEquals("Events:e1 Information:i1 Communities:l1 Communities:l2 Surveys:s1 Unknown:null ", sb.toString());
    }
}
