// Stand-in for Google Cloud Messaging's client, written from the app's callers
// (CloudMessagingService). Play services and the GCM servers are absent here: the registration id
// is made on the device, and the message type is read from the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging()
    {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }

    /** The "message_type" extra of a received message; an ordinary data message has none. */
    public String getMessageType(Intent intent)
    {
        String type = intent.getStringExtra("message_type");
        return (type != null) ? type : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException
    {
        return UUID.randomUUID().toString();
    }
}
