package com.welledex.pakofesta.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateFormat;
import android.util.Log;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.FavoritesList;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.ScheduleDay;
import com.welledex.pakofesta.model.Session;

/**
 * Schedules and displays reminder notifications.
 */
public class ReminderService extends IntentService
{
	/** Offset in milliseconds from the start of a session at which to display a reminder. */
	public static final int EVENT_REMINDER_OFFSET_MS = -5*60*1000;
	/**
	 * Vibration timings in milliseconds. The first value is the delay before vibrating, then on
	 * and off durations alternate.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] {0, 150, 152, 150, 344, 150, 304, 100, 176, 150};
	
	private static final String TAG = "ReminderService";
	private static final String PREF_REMINDERS_DISABLED = "ReminderService.RemindersDisabled";
	
	/**
	 * Data access session, not a schedule Session. It is obtained once per service instance in the
	 * constructor.
	 */
	private DaoSession session;

	public ReminderService()
	{
		super("ReminderService");
		
		session = DataStoreManager.getInstance().getNewDataAccessSession();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		//Get details of the session to display a reminder for
		Uri uri = intent.getData();
		long sessionId = UriResolver.getSessionIdFromUri(uri);
		// The session may have been removed since the alarm was set, and then no reminder is
		// shown.
		Session performance = session.getSessionDao().load(sessionId);
		if (performance == null)
		{
			Log.d(TAG, "Not displaying reminder for non-existent session.");
			return;
		}
		
		Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri, this, UriResolver.getHandlerClassForUri(uri));
		//Get the intent to display the target activity, using the back stack if necessary
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// The back stack is rebuilt from the handler activity's declared parents so Back leads
		// into the app.
		stackBuilder.addParentStack(launchIntent.getComponent());
        stackBuilder.addNextIntent(launchIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, 0);

        //Display the notification
		Notification notif = buildReminderNotification(performance, pendingIntent);
        NotificationManager nmgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nmgr.notify(++App.lastNotificationId, notif);  //ID needs to be unique here, so increment it
	}
	
	/**
	 * Returns a notification to display a reminder for the given session.
	 */
	private Notification buildReminderNotification(Session performance, PendingIntent clickIntent)
	{
		//Get the time this session occurs at
		String startTime = DateFormat.format("h:mm a", ScheduleDay.makeCalendar(performance.getStartDate())).toString();
		
		//Form a message about the upcoming session
		String title = performance.getDisplayName()+" is starting soon";
		String blurb = startTime+(performance.getVenue() != null ? " at "+performance.getVenue().getName() : "");

		//Get the sound to play for the notification
	    Uri soundUri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.hexatonic_blues);
	    
	    //Build the notification
		NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_star_selected)
		        .setContentTitle(title)
		        .setContentText(blurb)
		        .setContentIntent(clickIntent)
		        .setTicker(title)
		        .setSound(soundUri)
		        .setDefaults(Notification.DEFAULT_LIGHTS)	//Uses the built-in default light
		        .setVibrate(VIBRATE_PATTERN)
			    .setStyle(new NotificationCompat.BigTextStyle()
			    	.bigText(blurb))
			    .setPriority(NotificationCompat.PRIORITY_HIGH);
		return notifBuilder.build();
	}
	
	/**
	 * Tests if reminders are enabled.
	 */
	public static boolean remindersAreEnabled()
	{
		SharedPreferences prefs = App.getPreferences();
		return !(prefs.getBoolean(PREF_REMINDERS_DISABLED, false));
	}
	
	/**
	 * Enables/disables reminders.
	 * @param enable  True to enable reminders for any future sessions which are in the favorites
	 *                list, false to disable all currently scheduled reminders.
	 */
	public static void setRemindersEnabled(boolean enable)
	{
		SharedPreferences prefs = App.getPreferences();
		SharedPreferences.Editor ed = prefs.edit();
		// The pref is committed before scheduling or cancelling because scheduleReminders and
		// scheduleReminder return early while reminders are disabled.
		if (enable)
		{
			ed.remove(PREF_REMINDERS_DISABLED);
			ed.commit();
			scheduleReminders(App.getContext());
		}
		else
		{
			ed.putBoolean(PREF_REMINDERS_DISABLED, true);
			ed.commit();
			cancelReminders(App.getContext());
		}
	}

	/**
	 * Schedules reminders for any future sessions which are in the favorites list.
	 */
	public static void scheduleReminders(Context context)
	{
		//Nothing to do if reminders are disabled
		if (!remindersAreEnabled())
			return;
		
		//Get the current favorites list and then schedule reminders for any sessions which haven't happened yet
		FavoritesList.reload();
		int scheduled = 0;
		// Sessions already past their reminder time are skipped, so the logged count can be lower
		// than the number of favorites. Rescheduling an existing reminder replaces its alarm
		// rather than adding a second one.
		for (Session session : FavoritesList.getPerformances())
			if (scheduleReminder(context, session))
				scheduled++;
		Log.i(TAG, "Scheduled "+scheduled+" reminders.");
	}
	
	/**
	 * Cancels scheduled reminders for the sessions which are in the favorites list.
	 */
	public static void cancelReminders(Context context)
	{
		// Only sessions in the currently loaded favorites list are cancelled, and the list is not
		// reloaded here.
		for (Session session : FavoritesList.getPerformances())
			cancelReminder(context, session);
		Log.i(TAG, "Cancelled reminders.");
	}
	
	/**
	 * Schedules the reminder notification for this session, if reminders are enabled.
	 * @param session  Session to be reminded about.  Must have a valid ID and start date.
	 * @return True if the reminder was successfully scheduled.
	 */
	public static boolean scheduleReminder(Context context, Session session)
	{
		if (remindersAreEnabled())
		{
			// The offset is negative: a session starting at 10:00 gets an alarm at 9:55 (-300000
			// ms).
			long scheduleAt = session.getStartDate().getTime() + EVENT_REMINDER_OFFSET_MS;
			// Sessions whose reminder time has passed, including ones starting within the next
			// five minutes, are not scheduled.
			if (scheduleAt > System.currentTimeMillis())
			{
				AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
				alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleAt, getReminderIntent(context, session));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Cancels any scheduled reminder for this session, even if reminders aren't globally disabled.
	 */
	public static void cancelReminder(Context context, Session session)
	{
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(getReminderIntent(context, session));
	}
	
	/**
	 * Creates the PendingIntent which runs the reminder for this session. Used to schedule and
	 * cancel alarms.
	 */
	private static PendingIntent getReminderIntent(Context context, Session session)
	{
		// Schedule and cancel must build an equal intent with the same action, session URI and
		// component. The URI differs per session, so each session gets its own alarm even though
		// the request code is always 0.
		Intent intent = new Intent(Intent.ACTION_RUN, UriResolver.getUriForSessionId(session.getId()), context, ReminderService.class);
	    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}
	
	/**
	 * Receives the system's boot completed notification in order to schedule any reminders which
	 * were pending before the boot.
	 */
	public static class BootReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Alarms do not survive a reboot, so they are rebuilt from the favorites list here.
			// Nothing is scheduled if reminders are disabled.
			ReminderService.scheduleReminders(context);
		}
		
	}
}
