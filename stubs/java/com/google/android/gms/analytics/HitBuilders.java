// Stand-in for Google Analytics' HitBuilders (Play services), written from the app's callers
// (App.setTrackingScreenName, App.trackEvent). A hit is a map of Measurement Protocol parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
    public static class HitBuilder<T extends HitBuilder<T>>
    {
        private final Map<String, String> params = new HashMap<String, String>();

        protected HitBuilder(String hitType)
        {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T set(String name, String value)
        {
            params.put(name, value);
            return (T)this;
        }

        public Map<String, String> build()
        {
            return new HashMap<String, String>(params);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder>
    {
        public AppViewBuilder()
        {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder>
    {
        public EventBuilder()
        {
            super("event");
        }

        public EventBuilder setCategory(String category)
        {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action)
        {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label)
        {
            return set("&el", label);
        }

        public EventBuilder setValue(long value)
        {
            return set("&ev", Long.toString(value));
        }
    }
}
