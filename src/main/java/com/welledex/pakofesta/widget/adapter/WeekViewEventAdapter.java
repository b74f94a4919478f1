package com.welledex.pakofesta.widget.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.EventRenderer;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.welledex.pakofesta.App;
import com.welledex.pakofesta.FavoritesList;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.ScheduleDay;
import com.welledex.pakofesta.model.Session;
import com.welledex.pakofesta.model.Venue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Each WeekView "day" is a page: page 0 holds favourites and page n holds venues.get(n - 1).
 */
public class WeekViewEventAdapter implements WeekView.MonthChangeListener, DateTimeInterpreter, EventRenderer
{
	private List<Event> events;
	private List<Venue> venues;
	private Date date;
	private Paint eventBackgroundPaint;
	private TextPaint eventTextPaint;
	private Bitmap favoriteIndicator;
	private int minHour, maxHour;
	private Paint favoriteIndicatorPaint;
	
	public WeekViewEventAdapter(List<Venue> aVenues, Date aDate)
	{
		this.date = aDate;
		venues = aVenues;
		
		eventBackgroundPaint = new Paint();
		eventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		eventTextPaint.setStyle(Paint.Style.FILL);
		eventTextPaint.setColor(Color.WHITE);
		eventTextPaint.setTextSize(TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 14, App.getContext().getResources().getDisplayMetrics()));
		
		favoriteIndicatorPaint = new Paint();
		// 204 of 255 gives the star about 80% opacity.
		favoriteIndicatorPaint.setAlpha(204);
		favoriteIndicator = BitmapFactory.decodeResource(
			App.getContext().getResources(), R.drawable.ic_star);
		
		reloadEvents();
	}
	
	public void configureView(WeekView aWeekView)
	{
		aWeekView.setMonthChangeListener(this);
		aWeekView.setDateTimeInterpreter(this);
		aWeekView.setEventRenderer(this);
		aWeekView.setMaxDate(Calendar.getInstance());
		// The visible range runs from page 0 to page venues.size(), one day per venue.
		aWeekView.setMinDate(makeFakeDateForPage(0));
		aWeekView.setMaxDate(makeFakeDateForPage(venues.size()));
		aWeekView.setMaxHour(23);
		aWeekView.setMinHour(minHour);
		aWeekView.setMaxHour(maxHour);
		
		aWeekView.notifyDatasetChanged();
	}
	
	public void reloadEvents()
	{
		Set<Session> favourites = FavoritesList.getPerformances();
		
		events = new ArrayList<Event>();
		minHour = -1;
		maxHour = -1;
		// Venue pages start at 1. The counter also advances for venues with no schedule day, so
		// page always equals venue index + 1.
		long page = 1;
		for (Venue v : venues)
		{
			ScheduleDay sd = v.getScheduleDayByDate(date);
			if (sd != null)
			{
				for (Session sess : sd.getSessions())
				{
					Event ev = new Event(sess, page);
					events.add(ev);
					// A favourite gets a second Event on page 0. Both copies are flagged, so the
					// star also shows on the venue page.
					if (favourites.contains(sess))
					{
						ev.setIsFavorite(true);
						ev = new Event(sess, 0);
						ev.setIsFavorite(true);
						events.add(ev);
					}
					
					// The page-0 copy has the same time of day as the venue copy, so either gives
					// the same hours.
					int startHour = ev.getStartTime().get(Calendar.HOUR_OF_DAY);
					int endHour = ev.getEndTime().get(Calendar.HOUR_OF_DAY);
					if (minHour < 0 || startHour < minHour)
						minHour = startHour;
					// An event clamped to 23:59 contributes 23.
					if (endHour > maxHour)
						maxHour = endHour;
				}
			}
			page++;
		}
		
		// With no sessions on this date, the full day is shown.
		if (minHour == -1)
		{
			minHour = 0;
			maxHour = 23;
		}
	}
	
	@Override
	public List<WeekViewEvent> onMonthChange(int newYear, int newMonth)
	{
		List<WeekViewEvent> results = new ArrayList<WeekViewEvent>();
		for (Event e : events)
		{
			// Calendar.MONTH is zero-based, but newMonth is one-based.
			if (e.getStartTime().get(Calendar.YEAR) == newYear
				&& e.getStartTime().get(Calendar.MONTH)+1 == newMonth)
			{
				results.add(e);
			}
		}
		return results;
	}
	
	@Override
	public String interpretDate(Calendar date)
	{
		int page = (int)getPageForFakeDate(date);
		if (page == 0)
			return "Your Schedule";
		else if (page <= 0 || page > venues.size())
			return "";
		
		return venues.get(page - 1).getName();
	}

	@Override
	public String interpretTime(int hour)
	{
		String ampm;
		if (hour >= 0 && hour < 12)
			ampm = "AM";
		else
			ampm = "PM";
		
		// For example, 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 01 PM.
		if (hour == 0)
			hour = 12;
		int hourInDay = (hour > 12 ? hour-12 : hour);
		
		return String.format("%02d %s", hourInDay, ampm);
	}

	@Override
	public void renderEvent(WeekViewEvent event, Canvas canvas, RectF dirtyArea, RectF visibleArea)
	{
		// A colour of 0 means none was set, so a default blue is used.
		eventBackgroundPaint.setColor(
			event.getColor() == 0 ? Color.parseColor("#9fc6e7") : event.getColor());
		canvas.drawRect(visibleArea, eventBackgroundPaint);
		
		if (((Event)event).isFavorite())
		{
			canvas.save();
			canvas.clipRect(visibleArea);
			// The star sits 10 px in from the top-right corner of the event.
			canvas.drawBitmap(favoriteIndicator, dirtyArea.right - favoriteIndicator.getWidth() - 10,
				dirtyArea.top + 10, favoriteIndicatorPaint);
			canvas.restore();
		}
		
		String text = event.getName();
		// The text gets 8 px of padding on each side, so 16 px is taken from both width and
		// height.
		int width = (int)dirtyArea.width() - 16;
		if (width < 0)
			return; //Don't show anything when events are too thin
		StaticLayout layout = new StaticLayout(text, eventTextPaint, width,
			Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		int height = (int)dirtyArea.height() - 16;
		int heightPerLineSingle = layout.getHeight()/layout.getLineCount();
		
		if (heightPerLineSingle < height && layout.getHeight() > height)
		{
			//Only some lines fit, so ellipsize the text to the space those lines provide
			int lines = layout.getLineCount();
			// The division is integer. For example, 5 lines at 100 px into 45 px gives 225/100 = 2
			// lines, ellipsized to about two lines' width.
			int maxLines = (int)Math.floor(lines*height/layout.getHeight());
			layout = new StaticLayout(TextUtils.ellipsize(text, eventTextPaint, width*maxLines,
				TextUtils.TruncateAt.END), eventTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		}
		else if (heightPerLineSingle >= height)
		{
			// Not even one line fits, so a single ellipsized line is drawn with 1 px of extra
			// spacing.
			layout = new StaticLayout(TextUtils.ellipsize(text, eventTextPaint, width,
				TextUtils.TruncateAt.END), eventTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
		}
		
		canvas.save();
		canvas.clipRect(visibleArea);
		canvas.translate(dirtyArea.left+8, dirtyArea.top+8);
		layout.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Each page of the timetable is shown as a separate day: page 0 holds the user's favourites and
	 * each following page holds one venue. This returns the fake date used for a page.
	 * @param page The page number to set this date using
	 * @return Midnight on the day that lies the given number of days after the epoch. Don't use it
	 * for anything other than placing events and mapping dates back to pages.
	 */
	public static Calendar makeFakeDateForPage(long page)
	{
		//Set this date based on a count of days past an arbitrary start date
		Calendar start = Calendar.getInstance();
		// The epoch offset is taken in milliseconds and then set to local midnight, so pages fall
		// on consecutive local days. West of UTC, page 0 is the day before the epoch.
		start.setTimeInMillis((page*24L*60L*60L*1000L));
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}
	
	/**
	 * Inverse of {@link #makeFakeDateForPage(long)}.
	 */
	public static long getPageForFakeDate(Calendar fakeDate)
	{
		//Work out the page number from a count of days past an arbitrary start date
		long diff = fakeDate.getTimeInMillis()-makeFakeDateForPage(0).getTimeInMillis();
		// DAYS.convert truncates, so any time within a page's day maps back to that page. For
		// example, 3 days 14.5 h gives 3.
		return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * A single performance shown in the timetable, placed at its real time of day on the fake date
	 * of the given page. Favourite performances get a second Event instance on page 0.
	 */
	public static class Event extends WeekViewEvent
	{
		private Session performance;
		private long page;
		private boolean isFavorite = false;
		
		public Event(Session aSess, long aPage)
		{
			this.performance = aSess;
			this.page = aPage;
			
			// Only hour and minute are carried over to the fake date. Seconds are dropped.
			Calendar realStartDate = ScheduleDay.makeCalendar(aSess.getStartDate());
			Calendar realEndDate = ScheduleDay.makeCalendar(aSess.getEndDate());
			
			//Set this date based on a count of days past an arbitrary start date
			Calendar startDate = makeFakeDateForPage(aPage);
			startDate.set(Calendar.HOUR_OF_DAY, realStartDate.get(Calendar.HOUR_OF_DAY));
			startDate.set(Calendar.MINUTE, realStartDate.get(Calendar.MINUTE));
			
			Calendar endDate = (Calendar)startDate.clone();
			// An int holds at most about 24.8 days of milliseconds.
			int duration = (int)(realEndDate.getTimeInMillis() - realStartDate.getTimeInMillis());
			endDate.add(Calendar.MILLISECOND, duration);
			
			//If the real end time spills over midnight, just cut it off there
			if (startDate.get(Calendar.DAY_OF_MONTH) != endDate.get(Calendar.DAY_OF_MONTH))
			{
				endDate = (Calendar)startDate.clone();
				endDate.set(Calendar.HOUR_OF_DAY, 23);
				endDate.set(Calendar.MINUTE, 59);
			}
			
			this.setStartTime(startDate);
			this.setEndTime(endDate);
			
			this.setColor(aSess.getDisplayColor());
			this.setName(aSess.getDisplayName());
		}
		
		public Session getPerformance()
		{
			return performance;
		}
		
		public long getPage()
		{
			return page;
		}
		
		public boolean isFavorite()
		{
			return isFavorite;
		}
		
		public void setIsFavorite(boolean b)
		{
			isFavorite = b;
		}
	}
}
