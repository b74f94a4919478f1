/*
 * Holds process-wide state behind static accessors: the application context, the package version
 * and build number (read on first use), one shared preferences store and an analytics tracker.
 * onCreate must run first, because it sets the debug flag and the static context that the version,
 * preference, UUID and tracker accessors rely on, and it initialises the image loader. Activities
 * report themselves through registerActivity and unregisterActivity, which keep a count that
 * decides the foreground state. Preference-backed helpers keep the install UUID, the last
 * update-check time, the auto-update setting and the data set ID, and isDueForUpdateCheck combines
 * these with the update service state.
 */
package com.welledex.pakofesta;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.welledex.pakofesta.service.DataUpdateService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import net.hockeyapp.android.CrashManager;

public class App extends MultiDexApplication
{
    public static final long MAIN_EXPANSION_FILE_SIZE = 0L;
    public static final int MAIN_EXPANSION_FILE_VERSION = 0;
    public static final long PATCH_EXPANSION_FILE_SIZE = 0L;
    public static final int PATCH_EXPANSION_FILE_VERSION = 0;

    public static final TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("Australia/Melbourne");
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    public static final String HOCKEYAPP_IDENTIFIER = "YOUR_HOCKEYAPP_APP_ID";
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms, the minimum gap isDueForUpdateCheck requires
     * between checks.
     */
    public static final long UPDATE_CHECK_INTERVAL_MS = 60L * 60L * 1000L;

    private static final String APP_PREFS_NAME = "AppPrefs";
    private static final String APP_PLATFORM_STRING = "Android";
    private static final String APP_SHORT_NAME = "Pako Festa";
    private static final String PREF_KEY_UPDATES_DISABLED = "AutoUpdateDisabled";
    private static final String PREF_KEY_UPDATE_CHECK = "UpdateCheck";
    private static final String PREF_KEY_DATA_SET_ID = "DSID";
    private static final String PREF_KEY_UUID = "UUID";

    public static boolean needsInit = true;
    public static int lastNotificationId = 0;

    private static Context context;
    private static SharedPreferences preferences;
    private static String version;
    private static int buildNumber;
    private static boolean debugMode;
    private static String uuid;
    private static Tracker tracker;

    /**
     * Registrations minus unregistrations; isInForeground turns true on the first registration and
     * false only after this count has stayed at zero for the delay in unregisterActivity.
     */
    private int runningActivityCount = 0;
    private boolean isInForeground = false;

    @Override
    public void onCreate()
    {
        try
        {
            // The debug flag is read before the logLifecycle call below so that call can see it;
            // if the package lookup fails, debugMode keeps its default of false.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            debugMode = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        
        App.logLifecycle("App", "onCreate", null);
        
        super.onCreate();
        // The static context is set only here, so static accessors called before onCreate finishes
        // would see a null context.
        context = getApplicationContext();

        // The shared ImageLoader must be initialised with this three-thread configuration before
        // any code loads images through it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
          .threadPoolSize(3)
          .build();
        ImageLoader.getInstance().init(config);
    }

    public void registerActivity(Activity activity)
    {
        runningActivityCount++;
        // Crash reporting is registered only on the move from background to foreground, so
        // switching between activities does not register it again.
        if (!isInForeground)
        {
            isInForeground = true;
            Log.d("App", "Entered foreground");

            if (!App.isDebugMode())
                CrashManager.register(activity, App.HOCKEYAPP_IDENTIFIER);
        }
    }

    public void unregisterActivity(Activity activity)
    {
        runningActivityCount--;

        if (runningActivityCount == 0 && isInForeground)
        {
            // The 3000 ms delay and the re-check keep activity transitions from counting as
            // backgrounding: if A unregisters (count 0) and B registers within 3 s (count 1), the
            // runnable sees count 1 and leaves the state alone. A no-argument Handler needs a
            // Looper on the calling thread.
            new Handler().postDelayed(new Runnable(){ public void run()
            {
                if (runningActivityCount == 0 && isInForeground)
                {
                    isInForeground = false;
                    Log.d("App", "Entered background");
                }
            } }, 3000);
        }
    }

    public boolean isInForeground()
    {
        return isInForeground;
    }

    public static Context getContext()
    {
        return context;
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    public static boolean isPrereleaseBuild()
    {
        // Prerelease means a debug build or a version name containing "b", such as "1.2b3".
        return isDebugMode() || getVersion().contains("b");
    }

    public static String getShortName()
    {
        return APP_SHORT_NAME;
    }

    public static String getVersion()
    {
        // The result is cached after the first successful lookup; a failed lookup leaves version
        // null, so the next call tries again.
        if (version == null)
        {
            Context c = getContext();
            try
            {
                PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                version = pInfo.versionName;

                // Because the value is cached, the suffix is appended once, giving for example
                // "1.0 (debug)".
                if (isDebugMode())
                    version += " (debug)";
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
        }
        return version;
    }

    public static int getBuildNumber()
    {
        // Zero serves as "not loaded yet", so a versionCode of 0 would be queried again on every
        // call.
        if (buildNumber == 0)
        {
            Context c = getContext();
            try
            {
                PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                buildNumber = pInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
        }
        return buildNumber;
    }

    public static SharedPreferences getPreferences()
    {
        if (preferences == null)
        {
            // One private preferences file is created on first use and shared by every preference
            // helper below.
            preferences = getContext().getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getUUID()
    {
        if (uuid == null)
        {
            SharedPreferences prefs = App.getPreferences();
            uuid = prefs.getString(PREF_KEY_UUID, null);

            if (uuid == null)
            {
                // Generated once per install in upper case and written with the synchronous
                // commit, so later calls and later launches return the same value.
                uuid = UUID.randomUUID().toString().toUpperCase(Locale.US);
                prefs.edit().putString(PREF_KEY_UUID, uuid).commit();
            }
        }

        return uuid;
    }

    public static String getPlatformString()
    {
        return APP_PLATFORM_STRING;
    }

    public static long getLastUpdateCheck()
    {
        // Returns 0 when no check has been recorded, which makes the first check due at once.
        return App.getPreferences().getLong(PREF_KEY_UPDATE_CHECK, 0);
    }

    public static void recordLastUpdateCheck()
    {
        Date d = new Date();
        App.getPreferences().edit().putLong(PREF_KEY_UPDATE_CHECK, d.getTime()).commit();
    }

    public static boolean automaticUpdatesAreEnabled()
    {
        // The setting is stored as a "disabled" flag, so a missing key means updates are enabled
        // by default.
        return !App.getPreferences().getBoolean(PREF_KEY_UPDATES_DISABLED, false);
    }

    public static int getDataSetID()
    {
        SharedPreferences prefs = App.getPreferences();
        return prefs.getInt(PREF_KEY_DATA_SET_ID, 0);
    }

    public static void setDataSetID(int dsid)
    {
        // Setting the same ID does nothing; only a different ID clears all user state before the
        // new ID is stored.
        if (App.getDataSetID() != dsid)
        {
            UserStateManager.getInstance().clearAllState();

            Log.i("App","Initializing user state for new dataset ID " + dsid);
            SharedPreferences prefs = App.getPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(PREF_KEY_DATA_SET_ID, dsid);
            edit.commit();
        }
    }

    public static void setAutomaticUpdatesEnabled(boolean enabled)
    {
        SharedPreferences prefs = App.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        if (enabled)
        {
            // Removing the key restores the enabled default instead of storing an explicit false.
            edit.remove(PREF_KEY_UPDATES_DISABLED);
            edit.commit();
        }
        else
        {
            edit.putBoolean(PREF_KEY_UPDATES_DISABLED, true);
            edit.commit();
        }
    }

    public static boolean isDueForUpdateCheck()
    {
        // A check is due only when updates are enabled, the update service is not active and more
        // than an hour has passed: with a last check at 1,000,000 ms, it becomes due once the
        // current time exceeds 4,600,000 ms.
        return (App.automaticUpdatesAreEnabled() &&
		        !DataUpdateService.isActive() &&
                ((App.getLastUpdateCheck() + UPDATE_CHECK_INTERVAL_MS) < System.currentTimeMillis()));
    }

    public static boolean expansionDownloadsRequired()
    {
        final String mainFileName = App.getMainExpansionFileName();
        final String patchFileName = App.getPatchExpansionFileName();
        return (false);
    }

    public static String getMainExpansionFileName()
    {
        return null;
    }

    public static String getPatchExpansionFileName()
    {
        return null;
    }

    public static File getExpansionFile(String fileName)
    {
        // Builds the path external storage + "/Android/obb/" + package name + "/" + fileName,
        // without checking that the file exists.
        return new File(Environment.getExternalStorageDirectory().toString() +
          "/Android/obb/" + getContext().getPackageName() + "/" + fileName);
    }

    public static Tracker getTracker()
    {
        // In debug builds the tracker stays null, so the tracking helpers below send nothing.
        if ((tracker == null) && !isDebugMode())
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);

        return tracker;
    }

    public static void setTrackingScreenName(String screenName)
    {
        Tracker t = App.getTracker();
        if (t != null)
        {
            t.setScreenName(screenName);
            // The screen name is set even when null or empty, but a view hit is sent only for a
            // non-empty name.
            if ((screenName != null) && (screenName.length() > 0))
                t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void trackEvent(String category, String action, String label, long value)
    {
        Tracker t = App.getTracker();
        if (t != null)
        {
            // One event hit is sent per call with the given category, action, label and value.
            t.send(new HitBuilders.EventBuilder()
              .setCategory(category)
              .setAction(action)
              .setLabel(label)
              .setValue(value)
              .build());
        }
    }

    public static void logLifecycle(String className, String methodName, Object instanceState)
    {
        // Logs only in debug builds; a non-null instanceState adds a marker, turning "onCreate"
        // into "onCreate with instance state".
        if (debugMode)
        {
            if (instanceState != null)
                methodName += " with instance state";
            Log.d(className, methodName);
        }
    }
}
