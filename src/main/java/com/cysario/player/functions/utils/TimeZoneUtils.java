/*
 * Formats a zone as "(UTC+hh:mm) name" using the offset in force now; e.g. a zone at +03:00 gives
 * "(UTC+03:00) " followed by its display name.
 */
package com.cysario.player.functions.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneUtils {

	/**
	 * The formatter and date are static and shared across calls; the formatter is created on first
	 * use, and both are reset on each call.
	 */
	private static DateFormat dateFormat;

	private static Date date;

	public static String formatTimeZone(TimeZone timezone) {

		if (dateFormat == null)
			dateFormat = new SimpleDateFormat("XXX");

		// The offset is that of now, which changes with daylight saving time.
		date = new Date();

		dateFormat.setTimeZone(timezone);
		String dateStr = dateFormat.format(date);
		// Pattern XXX prints "Z" for a zero offset, which is shown as plain "(UTC)".
		if (dateStr.equals("Z")) {
			return "(UTC) " + timezone.getDisplayName();
		}
		return "(UTC" + dateStr + ") " + timezone.getDisplayName();
	}

}
