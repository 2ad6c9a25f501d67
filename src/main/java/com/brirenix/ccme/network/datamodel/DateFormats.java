package com.brirenix.ccme.network.datamodel;

import android.text.format.DateUtils;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Patterns use HH, which gives hours 0 to 23, so midnight prints as 00:00. Text follows the
 * default locale.
 */
public class DateFormats {

	public static final String FULL_DATE = "E, dd MMM yyyy HH:mm";
	public static final String DAY_AND_TIME = "E, HH:mm";
	public static final String TIME = "HH:mm";

	/**
	 * Returns null for a null pair. A difference of exactly one day (DateUtils.DAY_IN_MILLIS)
	 * prints only the start. Any other span prints "start - end time".
	 */
	public static String formatFullDate(Pair<Date, Date> dates) {
		SimpleDateFormat formatterFrom;
		SimpleDateFormat formatterTo;

		if (dates == null) {
			return null;
		}

		long differenceMills = dates.second.getTime() - dates.first.getTime();
		String result;

		if (differenceMills == DateUtils.DAY_IN_MILLIS) {
			// Exactly one day apart: show only the start
			formatterFrom = new SimpleDateFormat(FULL_DATE);
			result = formatterFrom.format(dates.first);
		} else {
			// Otherwise show the start and the end time

			formatterFrom = new SimpleDateFormat(FULL_DATE);
			formatterTo = new SimpleDateFormat(TIME);
			result = formatterFrom.format(dates.first) + " - " + formatterTo.format(dates.second);
		}

		return result;
	}

	/**
	 * Example with a 90-minute span: "Mon, 09:00 - 10:30". With exactly 24 hours it prints just
	 * "Mon, 09:00".
	 */
	public static String formatDayAndTime(Pair<Date, Date> dates) {
		SimpleDateFormat formatterFrom;
		SimpleDateFormat formatterTo;

		if (dates == null) {
			return null;
		}

		long differenceMills = dates.second.getTime() - dates.first.getTime();
		String result;

		if (differenceMills == DateUtils.DAY_IN_MILLIS) {
			// Exactly one day apart: show only the start
			formatterFrom = new SimpleDateFormat(DAY_AND_TIME);
			result = formatterFrom.format(dates.first);
		} else {
			// Otherwise show the start and the end time

			formatterFrom = new SimpleDateFormat(DAY_AND_TIME);
			formatterTo = new SimpleDateFormat(TIME);
			result = formatterFrom.format(dates.first) + " - " + formatterTo.format(dates.second);
		}

		return result;
	}

	/**
	 * Prints only the times, for example "09:00 - 10:30". The same one-day rule applies as above.
	 */
	public static String formatTime(Pair<Date, Date> dates) {
		SimpleDateFormat formatterFrom;
		SimpleDateFormat formatterTo;

		if (dates == null) {
			return null;
		}

		long differenceMills = dates.second.getTime() - dates.first.getTime();
		String result;

		if (differenceMills == DateUtils.DAY_IN_MILLIS) {
			// Exactly one day apart: show only the start
			formatterFrom = new SimpleDateFormat(TIME);
			result = formatterFrom.format(dates.first);
		} else {
			// Otherwise show the start and the end time

			formatterFrom = new SimpleDateFormat(TIME);
			formatterTo = new SimpleDateFormat(TIME);
			result = formatterFrom.format(dates.first) + " - " + formatterTo.format(dates.second);
		}

		return result;
	}

}
