// Stand-in for the modified Android Week View (com.alamkanak.weekview) the app was written against,
// written from the app's callers.
package com.alamkanak.weekview;

import java.util.Calendar;

/** Texts of the day header and the hour column. */
public interface DateTimeInterpreter {
	String interpretDate(Calendar date);

	String interpretTime(int hour);
}
