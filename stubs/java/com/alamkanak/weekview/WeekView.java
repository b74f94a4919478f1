// Stand-in for the modified Android Week View (com.alamkanak.weekview) the app was written against,
// written from the app's callers: one day per page between the set hours, events drawn by the app's renderer.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Days are counted from 1970-01-01 in local time. The position is the day at the left edge and the
 * hour at the top edge; a drag across days ends on a whole day.
 */
public class WeekView extends View {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint eventPaint = new Paint();
	private final Paint eventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float padding;
	private final float hourHeight;
	private final float headerHeight;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	private final List<Pair<WeekViewEvent, RectF>> eventRects = new ArrayList<Pair<WeekViewEvent, RectF>>();
	private MonthChangeListener monthChangeListener;
	private DateTimeInterpreter dateTimeInterpreter;
	private EventRenderer eventRenderer;
	private EventClickListener eventClickListener;
	private EventLongPressListener eventLongPressListener;
	private boolean horizontalFlingEnabled = true;
	private List<WeekViewEvent> events;
	// Year * 12 + month of the middle of the three months loaded
	private int loadedPeriod;
	private double minDay = Double.NEGATIVE_INFINITY;
	private double maxDay = Double.POSITIVE_INFINITY;
	private int minHour = 0;
	private int maxHour = 23;
	private double dayPos;
	private double hourPos;
	private int dayWidth;
	// Direction of the current drag, null until it moves
	private Boolean horizontal;
	private boolean slidingDays;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset())
				return;
			if (slidingDays)
				dayPos = (double)scroller.getCurrX() / dayWidth;
			else
				hourPos = scroller.getCurrY() / hourHeight;
			invalidate();
			postOnAnimation(this);
		}
	};

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		// The sizes are fixed here (60 dp per hour, 8 dp padding, 12 sp text) and attrs goes only
		// to View. The Week View library instead reads its sizes and colours from the view's XML
		// attributes.
		hourHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		textPaint.setColor(Color.DKGRAY);
		eventTextPaint.setTextSize(textPaint.getTextSize());
		linePaint.setColor(Color.LTGRAY);
		headerHeight = textPaint.descent() - textPaint.ascent() + 2 * padding;
		dayPos = dayIndex(Calendar.getInstance());
		scroller = new OverScroller(context);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				horizontal = null;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (horizontal == null)
					horizontal = Math.abs(dx) > Math.abs(dy);
				if (horizontal)
					dayPos += dx / dayWidth;
				else
					hourPos += dy / hourHeight;
				update();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (horizontal == null)
					return false;
				if (!horizontal) {
					slidingDays = false;
					scroller.fling(0, (int)(hourPos * hourHeight), 0, (int)-vy,
							0, 0, (int)(minHour * hourHeight), (int)(maxHourPos() * hourHeight));
					postOnAnimation(scrollStep);
				} else if (horizontalFlingEnabled)
					slideToDay(vx < 0 ? Math.ceil(dayPos) : Math.floor(dayPos));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Pair<WeekViewEvent, RectF> hit = eventAt(e);
				if (hit != null && eventClickListener != null)
					eventClickListener.onEventClick(hit.first, hit.second);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				Pair<WeekViewEvent, RectF> hit = eventAt(e);
				if (hit != null && eventLongPressListener != null)
					eventLongPressListener.onEventLongPress(hit.first, hit.second);
			}
		});
	}

	public void setMonthChangeListener(MonthChangeListener listener) {
		monthChangeListener = listener;
	}

	public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
		dateTimeInterpreter = interpreter;
		invalidate();
	}

	public void setEventRenderer(EventRenderer renderer) {
		eventRenderer = renderer;
		invalidate();
	}

	public void setOnEventClickListener(EventClickListener listener) {
		eventClickListener = listener;
	}

	public void setEventLongPressListener(EventLongPressListener listener) {
		eventLongPressListener = listener;
	}

	public void setHorizontalFlingEnabled(boolean enabled) {
		horizontalFlingEnabled = enabled;
	}

	/** Text colour of events drawn without an EventRenderer. */
	public void setEventTextColor(int color) {
		eventTextPaint.setColor(color);
		invalidate();
	}

	/** The first day that can be shown. */
	public void setMinDate(Calendar date) {
		minDay = dayIndex(date);
		update();
	}

	/** The last day that can be shown. */
	public void setMaxDate(Calendar date) {
		maxDay = dayIndex(date);
		update();
	}

	/** The first hour shown (0-23). */
	public void setMinHour(int hour) {
		minHour = hour;
		update();
	}

	/** The last hour shown (0-23); the grid ends where it ends. */
	public void setMaxHour(int hour) {
		maxHour = hour;
		update();
	}

	/** Asks the MonthChangeListener for the events again. */
	public void notifyDatasetChanged() {
		events = null;
		invalidate();
	}

	public void goToDate(Calendar date) {
		scroller.forceFinished(true);
		dayPos = dayIndex(date);
		update();
	}

	public void goToHour(double hour) {
		scroller.forceFinished(true);
		hourPos = hour;
		update();
	}

	public Calendar getFirstVisibleDay() {
		return dayAt((long)Math.floor(dayPos));
	}

	public double getFirstVisibleHour() {
		return hourPos;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& Boolean.TRUE.equals(horizontal) && scroller.isFinished())
			slideToDay(Math.round(dayPos));
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float timeWidth = 0;
		// Without a DateTimeInterpreter this stub leaves the hour column and the day header empty.
		// The Week View library falls back to its own date and time texts.
		if (dateTimeInterpreter != null)
			for (int hour = minHour; hour <= maxHour; hour++)
				timeWidth = Math.max(timeWidth, textPaint.measureText(dateTimeInterpreter.interpretTime(hour)));
		timeWidth += 2 * padding;
		dayWidth = (int)(getWidth() - timeWidth);
		if (dayWidth <= 0)
			return;
		clamp();
		eventRects.clear();
		RectF grid = new RectF(timeWidth, headerHeight, getWidth(), getHeight());

		// This stub draws only lines, texts and events: no header or day backgrounds and no
		// highlight of today. The Week View library draws these in its own colours.
		canvas.save();
		canvas.clipRect(0, headerHeight, getWidth(), getHeight());
		for (int hour = minHour; hour <= maxHour + 1; hour++) {
			float y = (float)(headerHeight + (hour - hourPos) * hourHeight);
			canvas.drawLine(timeWidth, y, getWidth(), y, linePaint);
			if (dateTimeInterpreter != null && hour <= maxHour)
				canvas.drawText(dateTimeInterpreter.interpretTime(hour), padding, y + padding - textPaint.ascent(), textPaint);
		}
		canvas.restore();

		for (long day = (long)Math.floor(dayPos); timeWidth + (day - dayPos) * dayWidth < getWidth(); day++) {
			float left = (float)(timeWidth + (day - dayPos) * dayWidth);
			canvas.drawLine(left, 0, left, getHeight(), linePaint);
			if (dateTimeInterpreter != null) {
				String title = dateTimeInterpreter.interpretDate(dayAt(day));
				canvas.save();
				canvas.clipRect(timeWidth, 0, getWidth(), headerHeight);
				canvas.drawText(title, left + (dayWidth - textPaint.measureText(title)) / 2, padding - textPaint.ascent(), textPaint);
				canvas.restore();
			}
			drawEvents(canvas, day, left, grid);
		}
		canvas.drawLine(0, headerHeight, getWidth(), headerHeight, linePaint);
	}

	/** Events that overlap in time share the day's width, side by side. */
	private void drawEvents(Canvas canvas, long day, float left, RectF grid) {
		List<WeekViewEvent> list = eventsOn(day);
		List<Long> columnEnds = new ArrayList<Long>();
		int[] column = new int[list.size()];
		int groupStart = 0;
		long groupEnd = Long.MIN_VALUE;
		for (int i = 0; i <= list.size(); i++) {
			long start = i < list.size() ? list.get(i).getStartTime().getTimeInMillis() : Long.MAX_VALUE;
			if (start >= groupEnd) {
				float width = (float)dayWidth / Math.max(1, columnEnds.size());
				for (int j = groupStart; j < i; j++)
					drawEvent(canvas, list.get(j), left + column[j] * width, width, grid);
				groupStart = i;
				columnEnds.clear();
			}
			if (i == list.size())
				break;
			long end = list.get(i).getEndTime().getTimeInMillis();
			int c = 0;
			while (c < columnEnds.size() && columnEnds.get(c) > start)
				c++;
			if (c == columnEnds.size())
				columnEnds.add(end);
			else
				columnEnds.set(c, end);
			column[i] = c;
			groupEnd = Math.max(groupEnd, end);
		}
	}

	private void drawEvent(Canvas canvas, WeekViewEvent event, float left, float width, RectF grid) {
		RectF dirty = new RectF(left, y(event.getStartTime()), left + width - 1, y(event.getEndTime()) - 1);
		RectF visible = new RectF(dirty);
		if (!visible.intersect(grid))
			return;
		if (eventRenderer != null)
			eventRenderer.renderEvent(event, canvas, dirty, visible);
		else {
			// A colour of 0 is painted as it stands here, so the event is transparent. The Week
			// View library uses its default event colour for events whose colour is 0.
			eventPaint.setColor(event.getColor());
			canvas.drawRect(visible, eventPaint);
			if (event.getName() != null) {
				canvas.save();
				canvas.clipRect(visible);
				// The name goes on one line and is cut off at the event's edge. The Week View
				// library wraps and ellipsizes the title and adds the event's location.
				canvas.drawText(event.getName(), dirty.left + padding / 2, dirty.top + padding / 2 - eventTextPaint.ascent(), eventTextPaint);
				canvas.restore();
			}
		}
		eventRects.add(new Pair<WeekViewEvent, RectF>(event, visible));
	}

	private float y(Calendar time) {
		return (float)(headerHeight + (time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60.0 - hourPos) * hourHeight);
	}

	/** Loads the month of the day and the months either side of it when the day lies outside them. */
	private List<WeekViewEvent> eventsOn(long day) {
		Calendar date = dayAt(day);
		int period = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
		if (events == null || Math.abs(period - loadedPeriod) > 1) {
			events = new ArrayList<WeekViewEvent>();
			loadedPeriod = period;
			if (monthChangeListener != null)
				for (int p = period - 1; p <= period + 1; p++)
					events.addAll(monthChangeListener.onMonthChange(p / 12, p % 12 + 1));
		}
		List<WeekViewEvent> result = new ArrayList<WeekViewEvent>();
		for (WeekViewEvent event : events)
			if (dayIndex(event.getStartTime()) == day)
				result.add(event);
		Collections.sort(result, new Comparator<WeekViewEvent>() {
			@Override
			public int compare(WeekViewEvent a, WeekViewEvent b) {
				return a.getStartTime().compareTo(b.getStartTime());
			}
		});
		return result;
	}

	private Pair<WeekViewEvent, RectF> eventAt(MotionEvent e) {
		for (int i = eventRects.size() - 1; i >= 0; i--)
			if (eventRects.get(i).second.contains(e.getX(), e.getY()))
				return eventRects.get(i);
		return null;
	}

	private void slideToDay(double day) {
		day = Math.max(minDay, Math.min(maxDay, day));
		int x = (int)Math.round(dayPos * dayWidth);
		slidingDays = true;
		scroller.startScroll(x, 0, (int)Math.round(day * dayWidth) - x, 0);
		postOnAnimation(scrollStep);
	}

	private double maxHourPos() {
		return Math.max(minHour, maxHour + 1 - (getHeight() - headerHeight) / hourHeight);
	}

	private void clamp() {
		dayPos = Math.max(minDay, Math.min(maxDay, dayPos));
		hourPos = Math.max(minHour, Math.min(maxHourPos(), hourPos));
	}

	private void update() {
		clamp();
		invalidate();
	}

	private static long dayIndex(Calendar date) {
		return Math.floorDiv(date.getTimeInMillis() + date.get(Calendar.ZONE_OFFSET) + date.get(Calendar.DST_OFFSET), DAY);
	}

	private static Calendar dayAt(long day) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(1970, Calendar.JANUARY, 1);
		date.add(Calendar.DATE, (int)day);
		return date;
	}

	public interface MonthChangeListener {
		/** @param newMonth 1-12 */
		List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
	}

	public interface EventClickListener {
		void onEventClick(WeekViewEvent event, RectF eventRect);
	}

	public interface EventLongPressListener {
		void onEventLongPress(WeekViewEvent event, RectF eventRect);
	}
}
