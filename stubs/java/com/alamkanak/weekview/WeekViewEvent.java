// Stand-in for the modified Android Week View (com.alamkanak.weekview) the app was written against,
// written from the app's callers.
package com.alamkanak.weekview;

import java.util.Calendar;

/** An event on the timetable; the view hands back the instances the MonthChangeListener gave it. */
public class WeekViewEvent {
	private Calendar startTime;
	private Calendar endTime;
	private String name;
	private int color;

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
