package com.welledex.util;

import java.util.Calendar;

public class DateTool {

	/**
	 * Moves the calendar in place to the start of its day, in the calendar's own time zone.
	 */
	public static void setMidnight(final Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Compares the dates only, each in its own calendar's time zone. Neither calendar is changed.
	 */
	public static boolean isSameCalendarDay(final Calendar a, final Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

}
