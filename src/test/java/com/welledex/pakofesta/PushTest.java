/*
 * Robolectric tests for push messaging: launching the app registers a device token with the test
 * server once per build number, and a delivered push becomes a notification. Tapping it opens an
 * in-app link on top of HomeActivity or hands an outside link to the system. deliver imitates the
 * platform's broadcast, runs the one service it starts and returns every notification posted so
 * far.
 */
package com.welledex.pakofesta;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase
{
    private static void start() throws Exception
    {
        // MAIN with the LAUNCHER category, as when the home screen icon is tapped.
        launch(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app(), HomeActivity.class));
    }

    /** Delivers a push message as the device's messaging service would, and runs what it starts. */
    private static List<Notification> deliver(String message, String url, String sound)
    {
        // The package name as category and the "from" extra address the broadcast to this app;
        // each optional extra is left out when null, so tests can send messages that lack it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
            .putExtra("from", "sender");
        if (message != null)
            push.putExtra("message", message);
        if (url != null)
            push.putExtra("url", url);
        if (sound != null)
            push.putExtra("sound", sound);
        app().sendOrderedBroadcast(push, null);
        idle();
        // The receiver must have started exactly one service, which runs here before the
        // notifications are read.
        assertEquals(1, runStartedServices());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification still posted, not only this delivery's; the last check of
        // soundAndOutsideLinksAndMessagesWithoutText relies on this.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void registersOnStartOncePerVersion() throws Exception
    {
        List<String> tokens = server().getDeviceTokens();
        // The server's token list is live, and clearing it makes the counts below start at zero.
        tokens.clear();
        start();
        assertEquals(1, tokens.size());

        resetAppState();
        start();
        assertEquals("no second registration", 1, tokens.size());

        // A stored version that differs from the build number counts as not registered, so the
        // next start registers again.
        App.getPreferences().edit()
            .putInt("CloudMessagingService.RegisteredVersion", App.getBuildNumber() + 1).commit();
        resetAppState();
        start();
        assertEquals("registered again for a new version", 2, tokens.size());
    }

    @Test
    public void messageWithAppLinkPostsNotificationOpeningThatScreen() throws Exception
    {
        List<Notification> shown = deliver("Taverna Trio on stage now", "app://artist/1", null);
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Taverna Trio on stage now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.sound);

        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivityIntent());
        // The saved intents form a back stack with HomeActivity first and the linked screen last,
        // so Back from the artist leads home.
        Intent[] stack = tap.getSavedIntents();
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent target = stack[stack.length - 1];
        assertEquals(ArtistActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("app://artist/1", target.getDataString());
    }

    @Test
    public void soundAndOutsideLinksAndMessagesWithoutText() throws Exception
    {
        Notification n = deliver("Gates open", "https://www.example.org/", "default").get(0);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        Intent view = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/", view.getDataString());
        // With no component set, the system picks the app that handles the link.
        assertNull(view.getComponent());

        // The message without text adds no notification, so the count is still the single earlier
        // one.
        assertEquals("no message, nothing shown", 1, deliver(null, "app://artist/1", "default").size());
    }

    @Test
    public void wakeLockIsReleasedAfterTheMessageIsHandled() throws Exception
    {
        deliver("Gates open", null, null);
        // Once the message is handled, the wake lock taken for it must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
