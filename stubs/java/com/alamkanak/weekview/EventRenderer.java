// Stand-in for the modified Android Week View (com.alamkanak.weekview) the app was written against,
// written from the app's callers.
package com.alamkanak.weekview;

import android.graphics.Canvas;
import android.graphics.RectF;

/** Draws an event in place of the view's own drawing. */
public interface EventRenderer {
	/**
	 * @param dirtyArea the event's whole rectangle, which may reach off screen
	 * @param visibleArea the part of it inside the timetable's grid
	 */
	void renderEvent(WeekViewEvent event, Canvas canvas, RectF dirtyArea, RectF visibleArea);
}
