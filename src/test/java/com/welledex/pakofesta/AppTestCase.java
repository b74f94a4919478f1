package com.welledex.pakofesta;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. The content-server stand-in runs once per Robolectric sandbox on a free
 * loopback port and the default connector points at it; the app's own static caches are cleared before each test,
 * as a fresh process would have them. The helpers do the phone's part: run started services and
 * wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
    public static final File SAMPLE_DATASET = new File("stubs/dataset");
    private static ContentServer server;

    protected static ContentServer server() throws java.io.IOException
    {
        if (server == null)
            server = ContentServer.start(SAMPLE_DATASET, 0);
        return server;
    }

    @Before
    public void resetAppState() throws Exception
    {
        // each Robolectric sandbox (a test class with its own configuration) has its own server
        server().setDatasetDir(SAMPLE_DATASET);
        System.setProperty("pakofesta.service.uri", "http://127.0.0.1:" + server().getPort());
        setStatic(ServiceConnector.class, "defaultConnector", null);
        setStatic(App.class, "needsInit", true);
        for (String name : new String[] {"preferences", "version", "uuid", "tracker"})
            setStatic(App.class, name, null);
        setStatic(DataStoreManager.class, "instance", null);
        setStatic(UserStateManager.class, "instance", null);
        setStatic(SurveyManager.class, "instance", null);
        setStatic(LocationManager.class, "instance", null);
        setStatic(FavoritesList.class, "favorites", null);
        setStatic(com.welledex.pakofesta.service.DataUpdateService.class, "isActive", false);
        setStatic(com.welledex.pakofesta.service.CloudMessagingService.class, "registrationInProgress", false);
        // the support library's broadcast manager would hold the receivers of earlier tests' screens
        setStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception
    {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** A change to a data set's dataset.json. */
    protected interface DatasetEdit
    {
        void apply(org.json.JSONObject dataset) throws Exception;
    }

    /** Serves a copy of the sample data set (in the app's cache folder) changed by edit; returns the copy's folder. */
    protected static File serveEditedDataset(DatasetEdit edit) throws Exception
    {
        java.nio.file.Path from = SAMPLE_DATASET.toPath(), to = new File(app().getCacheDir(), "dataset" + System.nanoTime()).toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from))
        {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator)
                java.nio.file.Files.copy(file, to.resolve(from.relativize(file).toString()));
        }
        java.nio.file.Path json = to.resolve("dataset.json");
        org.json.JSONObject dataset = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(json), "UTF-8"));
        edit.apply(dataset);
        java.nio.file.Files.write(json, dataset.toString().getBytes("UTF-8"));
        server().setDatasetDir(to.toFile());
        return to.toFile();
    }

    /** The texts of the shown text views under view, in screen order. */
    protected static java.util.List<String> texts(android.view.View view)
    {
        java.util.List<String> out = new java.util.ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(android.view.View view, java.util.List<String> out)
    {
        if (view.getVisibility() != android.view.View.VISIBLE)
            return;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().trim().length() > 0)
            out.add(((android.widget.TextView) view).getText().toString().trim());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            idle();
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the app's background tasks are done and their results are on the screen. */
    protected static void settle() throws Exception
    {
        final java.util.concurrent.ThreadPoolExecutor pool =
            (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; )
        {
            waitFor(new Callable<Boolean>() { public Boolean call()
            {
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            } });
            quiet = runStartedServices() == 0 ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** Starts an activity as the system would and lets its data load. */
    protected static <T extends android.app.Activity> T launch(Class<T> cls, Intent intent) throws Exception
    {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static android.app.Activity followStartedActivity(android.app.Activity from) throws Exception
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", next != null && next.getComponent() != null);
        return launch((Class<android.app.Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Runs every service the app has started, as the system would; returns how many ran. */
    protected static int runStartedServices()
    {
        ShadowApplication shadowApp = shadowOf(app());
        int count = 0;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null)
        {
            runService(intent);
            count++;
        }
        idle();
        return count;
    }

    @SuppressWarnings("unchecked")
    protected static void runService(Intent intent)
    {
        try
        {
            Class<? extends android.app.IntentService> cls = (Class<? extends android.app.IntentService>)
                Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Clicks the action bar item with this title somewhere below view; false when there is none. */
    protected static boolean clickAction(View view, String title)
    {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getTitle().equals(title))
            return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (clickAction(((ViewGroup) view).getChildAt(i), title))
                return true;
        return false;
    }

    /** The intent starts this activity class on this app link. */
    protected static void assertStarted(Intent intent, Class<?> cls, String uri)
    {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getDataString());
    }
}
