package com.welledex.pakofesta;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.activity.EventActivity;
import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.OrganiserActivity;
import com.welledex.pakofesta.activity.PerformanceActivity;
import com.welledex.pakofesta.model.ScheduleDay;
import com.welledex.pakofesta.fragment.ScheduleFragment;
import com.welledex.pakofesta.widget.adapter.WeekViewEventAdapter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Schedule, favourites and reminders. ReminderService reads Robolectric's clock, which starts in
 * 1970, so the sample festival's sessions stay in the future.
 */
@Config(qualifiers = "w400dp-h720dp", instrumentedPackages = "com.welledex.pakofesta.service.ReminderService")
public class ScheduleTest extends AppTestCase
{
    /** Reminder time of session 3, "Brass and Lyra", Saturday 20:45 in Melbourne. */
    private static final long SESSION_3_REMINDER = 1804931100000L - 5 * 60 * 1000;

    /**
     * A fresh folder per test holds the edited data set that favouritesSurviveADataUpdate serves.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void scheduleShowsDaysAndVenuesAndOpensTheTappedSession() throws Exception
    {
        // Venue 2 opens on Saturday, when it has a single event.
        HomeActivity home = open("app://venue/2");
        assertEquals("Saturday", daySelector(home).getSelectedItem());
        assertEquals(Arrays.asList("Untitled Event"), shown(home));
        // Each tap leads to a different screen for its event: an organiser, an artist or a
        // session.
        press(home, "Untitled Event", false);
        assertOpened(home, OrganiserActivity.class, "app://organiser/1");

        // Index 1 is the second day; idle lets the selection reach the timetable.
        daySelector(home).setSelection(1);
        idle();
        assertEquals(Arrays.asList("Nikos Papadakis", "Dance Workshop"), shown(home));
        press(home, "Nikos Papadakis", false);
        assertOpened(home, ArtistActivity.class, "app://artist/2");
        press(home, "Dance Workshop", false);
        assertOpened(home, PerformanceActivity.class, "app://session/7");

        // Choosing Main Stage from the options menu switches the timetable to that venue.
        menu(home, "Main Stage");
        assertEquals(Arrays.asList("Taverna Trio"), shown(home));

        // A session link selects that session's day and venue, here Saturday at Main Stage.
        home.launchUri(Uri.parse("app://session/3"));
        settle();
        assertEquals("Saturday", daySelector(home).getSelectedItem());
        assertEquals(Arrays.asList("Taverna Trio", "Brass and Lyra"), shown(home));
    }

    @Test
    public void longPressAddsAFavouriteThatIsKeptAfterARestart() throws Exception
    {
        HomeActivity home = open("app://session/2");
        press(home, "Taverna Trio", true);
        choose("Add to your schedule");
        // The "*" marks the new favourite, and Brass and Lyra stays unmarked.
        assertEquals(Arrays.asList("Taverna Trio*", "Brass and Lyra"), shown(home));

        // A new process reads the favourites from their file
        setStatic(FavoritesList.class, "favorites", null);
        // The favourites view can show Taverna Trio only if the favourite was read back from
        // storage.
        home = open("app://section/schedule");
        menu(home, "Your Schedule");
        assertEquals(Arrays.asList("Taverna Trio*"), shown(home));

        press(home, "Taverna Trio", true);
        choose("Remove from your schedule");
        // Removing the only favourite leaves the favourites view empty.
        assertEquals(Arrays.asList(), shown(home));
    }

    @Test
    public void reminderFiresFiveMinutesBeforeAFavouriteAndOpensIt() throws Exception
    {
        HomeActivity home = open("app://session/3");
        press(home, "Brass and Lyra", true);
        choose("Add to your schedule");
        // One favourite gives one alarm, five minutes before the start, of RTC_WAKEUP type so it
        // wakes the device.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(Arrays.asList(SESSION_3_REMINDER), triggerTimes());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        // Running the service with the alarm's saved intent does what the alarm would do when it
        // goes off.
        runService(shadowOf(alarm.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Brass and Lyra is starting soon", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("8:45 PM at Main Stage", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound URI ends in the raw resource id, which resolves back to the resource name.
        assertEquals(app().getPackageName() + ":raw/hexatonic_blues",
            app().getResources().getResourceName(Integer.parseInt(n.sound.getLastPathSegment())));

        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        // The last intent of the notification's stack carries the session link; opening it shows
        // Brass and Lyra marked as a favourite.
        Intent open = stack[stack.length - 1];
        assertEquals("app://session/3", open.getDataString());
        assertEquals(Arrays.asList("Taverna Trio", "Brass and Lyra*"), shown(launch(HomeActivity.class, open)));
    }

    @Test
    public void remindersAreReArmedAtBootAndWhenTurnedOnAgain() throws Exception
    {
        HomeActivity home = open("app://session/3");
        press(home, "Brass and Lyra", true);
        choose("Add to your schedule");
        // A restart of the phone drops its alarms
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarms().get(0).operation);
        // The boot broadcast alone must schedule the same reminder again.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Arrays.asList(SESSION_3_REMINDER), triggerTimes());

        home.launchUri(Uri.parse("app://section/settings"));
        settle();
        // Unticking reminders removes the alarm, and ticking the box again restores the same
        // trigger time.
        CheckBox reminders = (CheckBox) home.findViewById(R.id.reminders_enabled);
        reminders.performClick();
        assertEquals(Arrays.asList(), triggerTimes());
        reminders.performClick();
        assertEquals(Arrays.asList(SESSION_3_REMINDER), triggerTimes());
    }

    @Test
    public void favouritesSurviveADataUpdate() throws Exception
    {
        HomeActivity home = open("app://session/2");
        press(home, "Taverna Trio", true);
        choose("Add to your schedule");

        // The update moves session 2 half an hour earlier, to 19:00 in Melbourne
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(SAMPLE_DATASET, "dataset.json").toPath()), "UTF-8"));
        data.put("ts", data.getLong("ts") + 1);
        data.getJSONArray("sessions").getJSONObject(1)
            .put("startDate", "Sat, 13 Mar 2027 08:00:00 GMT").put("endDate", "Sat, 13 Mar 2027 09:00:00 GMT");
        File dir = temp.newFolder();
        Files.write(new File(dir, "dataset.json").toPath(), data.toString().getBytes("UTF-8"));
        server().setDatasetDir(dir);
        // manualDataUpdate fetches the edited set from the server.
        home.manualDataUpdate();
        settle();

        assertEquals(Arrays.asList("Taverna Trio*", "Brass and Lyra"), shown(home));
        // The favourite keeps its star and its reminder moves with it: one alarm, five minutes
        // before the new start, and none left at the old time.
        assertEquals(Arrays.asList(1804924800000L - 5 * 60 * 1000), triggerTimes());
        menu(home, "Your Schedule");
        assertEquals(Arrays.asList("Taverna Trio*"), shown(home));
    }

    @Test
    public void scheduleDaysKeepTheirWeekdayOnADeviceWestOfTheFestival() throws Exception
    {
        launch(HomeActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app(), HomeActivity.class));
        // Venue 1's schedule days are sorted, so the expected order is Saturday then Sunday.
        List<ScheduleDay> days = new ArrayList<ScheduleDay>(
            DataStoreManager.getInstance().getDataAccessSession().getVenueDao().load(1L).getScheduleDays());
        Collections.sort(days);
        List<Integer> weekdays = new ArrayList<Integer>();
        TimeZone deviceZone = TimeZone.getDefault();
        // Honolulu lies west of the festival, so the weekday must not come from the device zone;
        // the zone is changed only around the getWeekDayIndex calls and restored in finally, so
        // later tests keep the original default.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try
        {
            for (ScheduleDay day : days)
                weekdays.add(day.getWeekDayIndex());
        }
        finally
        {
            TimeZone.setDefault(deviceZone);
        }
        assertEquals(Arrays.asList(Calendar.SATURDAY, Calendar.SUNDAY), weekdays);
    }

    @Test
    public void sessionWithoutDescriptionOrVenueIsDescribedByItsTime() throws Exception
    {
        // Session 2, at index 1, loses its venue.
        serveEditedDataset(data -> data.getJSONArray("sessions").getJSONObject(1).put("venueId", JSONObject.NULL));
        launch(HomeActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app(), HomeActivity.class));
        TimeZone deviceZone = TimeZone.getDefault();
        // Setting App.DEFAULT_TIMEZONE makes the formatted times read as festival-local.
        TimeZone.setDefault(App.DEFAULT_TIMEZONE);
        try
        {
            String document = DataStoreManager.getInstance().getDataAccessSession().getSessionDao().load(2L)
                .getDescriptionHtmlDocument();
            // The "</" right after the times shows the time range ends its element, with no venue
            // text after it.
            assertTrue(document, document.contains("7:30PM - 8:30PM</"));
            // the screens that list the session show its time alone
            assertTrue(texts(PerformersTest.open(ArtistActivity.class, "app://artist/1").findViewById(R.id.options_group))
                .contains("7:30 PM - 8:30 PM"));
            // The helper is called as PerformersTest.open because this class's own open takes only
            // a link.
            assertTrue(texts(PerformersTest.open(EventActivity.class, "app://event/1").findViewById(R.id.options_group))
                .contains("7:30 PM"));
        }
        finally
        {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void scheduleThatArrivesWhileTheScheduleIsOpenShowsTheFirstVenue() throws Exception
    {
        // The festival's first data set has no sessions yet; the next one brings the schedule
        serveEditedDataset(data -> data.put("sessions", new org.json.JSONArray()));
        // With no sessions, the schedule shows its empty message.
        HomeActivity home = open("app://section/schedule");
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_schedule_message).getVisibility());
        // The next served data set carries a later ts, and manualDataUpdate fetches it while the
        // schedule is open.
        serveEditedDataset(data -> data.put("ts", data.getLong("ts") + 60));
        home.manualDataUpdate();
        settle();

        ScheduleFragment schedule = (ScheduleFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Without being reopened, the schedule then selects its first day and venue.
        assertEquals("Saturday", daySelector(home).getSelectedItem());
        assertEquals("Main Stage", schedule.getSelectedVenue().getName());
        assertEquals(Arrays.asList("Taverna Trio", "Brass and Lyra"), shown(home));
    }

    @Test
    public void scheduleShowsAVenueWithoutDisplayOrderFirst() throws Exception
    {
        // The venue at index 1 loses its displayOrder and is expected to come first, as River
        // Stage.
        serveEditedDataset(data -> data.getJSONArray("venues").getJSONObject(1).remove("displayOrder"));
        HomeActivity home = open("app://section/schedule");

        ScheduleFragment schedule = (ScheduleFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("River Stage", schedule.getSelectedVenue().getName());
    }

    /** Starts the app, lets its first data update run and follows the link. */
    private static HomeActivity open(String link) throws Exception
    {
        // The link goes to the running activity through launchUri rather than through a second
        // launch.
        HomeActivity home = launch(HomeActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app(), HomeActivity.class));
        home.launchUri(Uri.parse(link));
        settle();
        return home;
    }

    /** Events on the visible page as the timetable draws them, by name ("*" marks a favourite). */
    private static List<String> shown(Activity activity) throws Exception
    {
        List<String> names = new ArrayList<String>();
        // Every drawn event is cast to WeekViewEventAdapter.Event to read its favourite flag.
        for (Pair<WeekViewEvent, RectF> p : drawn(activity))
            names.add(p.first.getName() + (((WeekViewEventAdapter.Event) p.first).isFavorite() ? "*" : ""));
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<Pair<WeekViewEvent, RectF>> drawn(Activity activity) throws Exception
    {
        WeekView calendar = (WeekView) activity.findViewById(R.id.calendar);
        // Drawing into an offscreen bitmap of the view's size makes WeekView place the visible
        // page's events in eventRects; the qualifiers give the view the non-zero size that
        // createBitmap needs.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // eventRects is private, so reflection reads it, and it holds only what the last draw
        // placed.
        Field f = WeekView.class.getDeclaredField("eventRects");
        f.setAccessible(true);
        return (List<Pair<WeekViewEvent, RectF>>) f.get(calendar);
    }

    /** Taps or long-presses the event with the given name. */
    private static void press(Activity activity, String name, boolean longPress) throws Exception
    {
        RectF r = null;
        // If two drawn events share the name, the last one drawn is the one pressed.
        for (Pair<WeekViewEvent, RectF> p : drawn(activity))
            if (p.first.getName().equals(name))
                r = p.second;
        assertTrue(name + " is not shown", r != null);
        View calendar = activity.findViewById(R.id.calendar);
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t, so they form one gesture at the centre of the event's
        // rectangle.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // Advancing the main looper 100 ms past the long-press timeout lets the long-press
        // callback fire before the finger lifts.
        if (longPress)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        idle();
    }

    /** Picks the only item of the context menu that a long press opened. */
    private static void choose(String title)
    {
        // The context menu shows as an AlertDialog, and exactly one item with the given title is
        // expected.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, list.getCount());
        assertEquals(title, list.getAdapter().getItem(0).toString());
        // Position 0 is clicked with a freshly built row view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
    }

    /** Selects the options menu item with the given title, as the action bar would. */
    private static void menu(Activity activity, String title)
    {
        // A RoboMenu filled by onCreatePanelMenu holds the activity's options menu items, and
        // onMenuItemSelected then delivers the matching one as a tap would.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle()))
            {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                idle();
                return;
            }
        }
        // Reached only when no item's title equals the given title.
        throw new AssertionError("no menu item " + title);
    }

    private static Spinner daySelector(Activity activity)
    {
        // Breadth-first search from the decor view: children are appended to the list being
        // walked, so the shallowest Spinner is returned.
        List<View> views = new ArrayList<View>(Arrays.asList(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++)
        {
            if (views.get(i) instanceof Spinner)
                return (Spinner) views.get(i);
            if (views.get(i) instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++)
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
        }
        throw new AssertionError("no day selector");
    }

    private static void assertOpened(Activity from, Class<?> cls, String uri)
    {
        assertStarted(shadowOf(from).getNextStartedActivity(), cls, uri);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms()
    {
        // The alarms still scheduled; cancelled ones no longer appear.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static List<Long> triggerTimes()
    {
        List<Long> times = new ArrayList<Long>();
        // Trigger times are in milliseconds, which is how SESSION_3_REMINDER is written.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms())
            times.add(a.triggerAtTime);
        return times;
    }
}
