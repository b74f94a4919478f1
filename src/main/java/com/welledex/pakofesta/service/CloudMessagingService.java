package com.welledex.pakofesta.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.ServiceConnector;
import com.welledex.pakofesta.UriResolver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * <p>Handles Google Cloud Messages and registers the device for remote notifications.
 */
public class CloudMessagingService extends IntentService {
	private static final String TAG = "CloudMessagingService";
	
	private static final String DATA_KEY_MESSAGE = "message";
	private static final String DATA_KEY_URL = "url";
	private static final String DATA_KEY_SOUND = "sound";
	
	private static final String PREF_REGISTRATION_ID = "CloudMessagingService.RegistrationId";
	private static final String PREF_REGISTERED_VERSION = "CloudMessagingService.RegisteredVersion";
	
	/**
	 * Guards against overlapping registrations. It is set under the class lock in registerDevice
	 * and cleared by the background task when it finishes, whether registration succeeded or
	 * failed with an IOException.
	 */
	private static boolean registrationInProgress = false;
	
	public CloudMessagingService() {
		super("CloudMessagingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		//Only the "gcm" message type is handled - other types are for internal confirmations
		if (!extras.isEmpty() && messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE))
		{
			String message = extras.getString(DATA_KEY_MESSAGE);
			String urlString = extras.getString(DATA_KEY_URL);
			String soundName = extras.getString(DATA_KEY_SOUND);
			// A payload without a message shows nothing, even if a url or sound is present.
			if (message != null)
			{
				Notification notif = buildNotification(message, urlString, soundName);
		        NotificationManager nmgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		        nmgr.notify(++App.lastNotificationId, notif);  //ID needs to be unique here, so increment it
			}
		}
		MessageReceiver.completeWakefulIntent(intent);
	}
	
	private Notification buildNotification(String message, String urlString, String soundName)
	{
		//Get the PendingIntent to open the given URL, if any
	    PendingIntent clickResult = null;
	    Intent targetIntent;
	    // With no url, clickResult stays null and the notification gets no content intent.
	    if (urlString != null)
	    {
	    	Uri targetUri = Uri.parse(urlString);
			if (targetUri != null)
			{
				targetIntent = new Intent(Intent.ACTION_VIEW, targetUri);
				Class<?> activityClass = UriResolver.getHandlerClassForUri(targetUri);
				// When the app has its own activity for the URI, the task stack is rebuilt from
				// that activity's declared parents so Back leads into the app. Otherwise the view
				// intent is left to the system to resolve.
				if (activityClass != null)
				{
					targetIntent.setClass(this, activityClass);
					//Get the intent to display the target activity, using the back stack if necessary
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					stackBuilder.addParentStack(targetIntent.getComponent());
			        stackBuilder.addNextIntent(targetIntent);
			        clickResult = stackBuilder.getPendingIntent(0, 0);
				}
				else
					clickResult = PendingIntent.getActivity(App.getContext(), 0, targetIntent, 0);
			}
	    }
	    
	    //Get the sound to play
	    Uri soundUri = null;
	    if (soundName != null)
	    {
	    	// Only "default" and "hexatonic_blues.m4r" are recognized. Any other name leaves
	    	// soundUri null and the notification silent.
	    	if (soundName.equals("default"))
	    		soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    	else if (soundName.equals("hexatonic_blues.m4r"))
	    		soundUri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.hexatonic_blues);
	    	//else we don't recognize the requested sound filename, so play nothing
	    }
	    
	    // Build and return the notification
		NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(App.getShortName())
		        .setContentText(message)
		        .setContentIntent(clickResult)
		        .setTicker(message)
		        .setSound(soundUri)
		        .setDefaults(Notification.DEFAULT_LIGHTS)	//Uses the built-in default light
			    .setStyle(new NotificationCompat.BigTextStyle()
			    	.bigText(message))
			    .setPriority(NotificationCompat.PRIORITY_HIGH);
		// Vibration is requested only when a sound was recognized, so a silent notification does
		// not vibrate either.
		if (soundUri != null)
			notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
		return notifBuilder.build();
	}
	
	/**
	 * Tries to register the device to receive remote notifications. If a registration is already
	 * in progress, no action will be taken. If the operation is not possible (e.g. because Google
	 * Play Services are missing), this call sets no pref, and returns control to the caller with no
	 * indicator that anything went wrong.
	 */
	public static synchronized void registerDevice()
	{
		// A second call while the background task is still running returns at once, and that
		// caller gets no result.
		if (registrationInProgress)
			return;
		
		final Context context = App.getContext();
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
		{
			Log.w(TAG, "Unable to register for remote notifications - Google Play Services are not available");
			return;
		}
		
		// Set before the task starts so that calls arriving during the network round trip are
		// ignored.
		registrationInProgress = true;
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		new AsyncTask<Void, Void, Void>() {
			public Void doInBackground(Void... params) {
				try {
					String registrationId = gcm.register(App.getContext().getString(R.string.gcm_defaultSenderId));
					// The ID is stored locally only after the server accepts it. If either step
					// fails nothing is saved, so deviceIsRegistered stays false and a later call
					// retries.
					if (ServiceConnector.getDefaultConnector().registerDeviceToken(registrationId))
					{
						//The registration plus local caching succeeded
						CloudMessagingService.setRegistrationId(registrationId);
						Log.i(TAG, "Successfully registered for remote notifications");
					}
					else
						Log.e(TAG, "Failed to register for remote notifications");
				}
				catch (IOException ex) {
		            //Registration failed; just log the failure
		        	Log.e(TAG, "Failed to register for remote notifications", ex);
		        }
				registrationInProgress = false;
				return null;
			}
		}.execute();
	}
	
	/**
	 * Checks whether the device is configured to receive remote notifications.
	 */
	public static boolean deviceIsRegistered()
	{
		return getRegistrationId() != null;
	}
	
	private static String getRegistrationId()
	{
		SharedPreferences prefs = App.getPreferences();
		String id = prefs.getString(PREF_REGISTRATION_ID, null);
		int registeredVersion = prefs.getInt(PREF_REGISTERED_VERSION, -1);
		// A missing version (-1) keeps the stored ID. An ID stored by another build is dropped and
		// removed from prefs. For example, an ID registered at build 12 while now running 13 gives
		// null, forcing re-registration.
		if (id != null && registeredVersion >= 0 && registeredVersion != App.getBuildNumber())
		{
			Log.i(TAG, "App version has changed, re-registration is required");
			id = null;
			prefs.edit().remove(PREF_REGISTRATION_ID).apply();
		}
		return id;
	}
	
	public static void setRegistrationId(String id)
	{
		SharedPreferences prefs = App.getPreferences();
		// The current build number is stored with the ID so that getRegistrationId can detect a
		// version change.
		prefs.edit().
			putString(PREF_REGISTRATION_ID, id).
			putInt(PREF_REGISTERED_VERSION, App.getBuildNumber()).
			apply();
	}

	public static class MessageReceiver extends WakefulBroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			//Explicitly specify that CloudMessagingService will handle the intent
			ComponentName comp = new ComponentName(context.getPackageName(), CloudMessagingService.class.getName());
			// The explicit component makes startWakefulService start this service rather than
			// relying on intent resolution.
			intent.setComponent(comp);
			
			//Start the service, keeping the device awake while it is launching
			startWakefulService(context, intent);
			// Reports success back to the ordered broadcast.
			setResultCode(Activity.RESULT_OK);
		}
	}
}
