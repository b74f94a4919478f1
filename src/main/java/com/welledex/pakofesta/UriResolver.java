package com.welledex.pakofesta;

import android.net.Uri;

import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.activity.AttractionActivity;
import com.welledex.pakofesta.activity.ContentItemActivity;
import com.welledex.pakofesta.activity.EventActivity;
import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.InfoActivity;
import com.welledex.pakofesta.activity.MapMarkerListActivity;
import com.welledex.pakofesta.activity.MarkerDetailActivity;
import com.welledex.pakofesta.activity.OrganiserActivity;
import com.welledex.pakofesta.activity.PerformanceActivity;
import com.welledex.pakofesta.activity.SurveyActivity;

import java.util.List;

/**
 * Links festival entities with URIs.
 */
public class UriResolver
{
    /**
     * SurveyManager's broadcast filter also matches on this scheme.
     */
    public static final String SCHEME_APP = "app";
    /**
     * These type strings are used as the URI host.
     */
    public static final String TYPE_SECTION = "section";
    public static final String TYPE_ARTIST = "artist";
    public static final String TYPE_INFO = "info";
    public static final String TYPE_SESSION = "session";
    public static final String TYPE_VENUE = "venue";
    public static final String TYPE_MAP = "map";
    public static final String TYPE_MAP_MARKER = "map-marker";
    public static final String TYPE_ATTRACTION = "attraction";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_ORGANISER = "organiser";
    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_STORY = "story";
    public static final String TYPE_SURVEY = "survey";
    /**
     * Modes appear as the second path segment, after the id.
     */
    public static final String MODE_LIST_MARKERS = "markers";
    public static final String MODE_SHOW_DETAILS = "details";
    /**
     * Query parameter name, used only by the content URI overload with an image index.
     */
    public static final String PARAM_IMAGE_INDEX = "index";
    
    public static boolean isAppUri(Uri uri)
    {
        // Returns false for null as well as for any other scheme.
        return (uri != null && SCHEME_APP.equals(uri.getScheme()));
    }
    
    public static Class<?> getHandlerClassForUri(Uri uri)
    {
        Class<?> intentClass = null;
        if (isAppUri(uri))
        {
            String type = uri.getHost();
            
            String mode = null;
            List<String> path = uri.getPathSegments();
            if (path.size() > 1)
                mode = path.get(1);
            
            // Section and venue URIs both open HomeActivity, as do session, map and map-marker
            // URIs without their mode.
            if (type.equals(TYPE_SECTION))
                intentClass = HomeActivity.class;
            else if (type.equals(TYPE_ARTIST))
                intentClass = ArtistActivity.class;
            else if (type.equals(TYPE_INFO))
                intentClass = InfoActivity.class;
            else if (type.equals(TYPE_ATTRACTION))
                intentClass = AttractionActivity.class;
            else if (type.equals(TYPE_EVENT))
                intentClass = EventActivity.class;
            else if (type.equals(TYPE_ORGANISER))
                intentClass = OrganiserActivity.class;
            else if (type.equals(TYPE_VENUE))
                intentClass = HomeActivity.class;
            else if (type.equals(TYPE_SESSION))
            {
                if (mode != null && mode.equals(MODE_SHOW_DETAILS))
                    intentClass = PerformanceActivity.class;
                else
                    intentClass = HomeActivity.class;
            }
            else if (type.equals(TYPE_MAP))
            {
                if (mode != null && mode.equals(MODE_LIST_MARKERS))
                    intentClass = MapMarkerListActivity.class;
                else
                    intentClass = HomeActivity.class;
            }
            else if (type.equals(TYPE_MAP_MARKER))
            {
                if (mode != null && mode.equals(MODE_SHOW_DETAILS))
                    intentClass = MarkerDetailActivity.class;
                else
                    intentClass = HomeActivity.class;
            }
            else if (type.equals(TYPE_CONTENT))
                intentClass = ContentItemActivity.class;
            else if (type.equals(TYPE_SURVEY))
                intentClass = SurveyActivity.class;
        }
        return intentClass;
    }
    
    public static String getSectionNameFromUri(Uri uri)
    {
        String sectionName = null;
        if (uri != null && isAppUri(uri) && uri.getHost().equals(TYPE_SECTION))
        {
            List<String> path = uri.getPathSegments();
            if (path.size() != 0)
                sectionName = path.get(0);
        }
        return sectionName;
    }
    
    public static Long getArtistIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_ARTIST))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getInfoIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_INFO))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getSessionIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_SESSION))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getVenueIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_VENUE))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getMapIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_MAP))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getMapMarkerIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_MAP_MARKER))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getAttractionIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_ATTRACTION))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getEventIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_EVENT))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getOrganiserIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_ORGANISER))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getContentItemIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_CONTENT))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getStoryIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_STORY))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getSurveyIdFromUri(Uri uri)
    {
        if (uri == null || !uri.getHost().equals(TYPE_SURVEY))
            return null;
        else
            return getIdFromUri(uri);
    }
    
    public static Long getIdFromUri(Uri uri)
    {
        // The method returns null for a non-app URI, an empty path, or a first segment that is not
        // a number.
        Long id = null;
        if (!isAppUri(uri))
            return id;
        
        List<String> path = uri.getPathSegments();
        if (path.size() != 0)
        {
            try {
                id = Long.parseLong(path.get(0));
            }
            catch (NumberFormatException e) {}
        }
        return id;
    }
    
    public static Uri getUriForSection(String sectionName)
    {
        // The section name is inserted without escaping, so it should be a single plain path
        // segment.
        return Uri.parse(SCHEME_APP+"://"+TYPE_SECTION+"/"+sectionName);
    }
    
    public static Uri getUriForArtistId(Long id)
    {
        // A null id is written as "null", which getIdFromUri then reads back as null.
        return Uri.parse(SCHEME_APP+"://"+TYPE_ARTIST+"/"+id);
    }
    
    public static Uri getUriForInfoId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_INFO+"/"+id);
    }
    
    public static Uri getUriForSessionId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_SESSION+"/"+id);
    }
    
    public static Uri getUriForDetailsOfSessionId(Long id)
    {
        // The trailing details mode makes getHandlerClassForUri choose PerformanceActivity.
        return Uri.parse(SCHEME_APP+"://"+TYPE_SESSION+"/"+id+"/"+MODE_SHOW_DETAILS);
    }

    public static Uri getUriForVenueId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_VENUE+"/"+id);
    }
    
    public static Uri getUriForMapId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_MAP+"/"+id);
    }
    
    public static Uri getUriForMarkerListOfMapId(Long id)
    {
        // The trailing markers mode makes getHandlerClassForUri choose MapMarkerListActivity.
        return Uri.parse(SCHEME_APP+"://"+TYPE_MAP+"/"+id+"/"+MODE_LIST_MARKERS);
    }
    
    public static Uri getUriForMapMarkerId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_MAP_MARKER+"/"+id);
    }
    
    public static Uri getUriForDetailsOfMapMarkerId(Long id)
    {
        // The trailing details mode makes getHandlerClassForUri choose MarkerDetailActivity.
        return Uri.parse(SCHEME_APP+"://"+TYPE_MAP_MARKER+"/"+id+"/"+MODE_SHOW_DETAILS);
    }
    
    public static Uri getUriForAttractionId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_ATTRACTION+"/"+id);
    }
    
    public static Uri getUriForEventId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_EVENT+"/"+id);
    }
    
    public static Uri getUriForOrganiserId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_ORGANISER+"/"+id);
    }
    
    public static Uri getUriForContentItemWithId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_CONTENT+"/"+id);
    }
    
    public static Uri getUriForStoryId(Long id)
    {
        // Story URIs resolve to an id, but getHandlerClassForUri has no activity for them.
        return Uri.parse(SCHEME_APP+"://"+TYPE_STORY+"/"+id);
    }
    
    public static Uri getUriForSurveyId(Long id)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_SURVEY+"/"+id);
    }
    
    public static Uri getUriForContentItemWithId(Long id, int imageIndex)
    {
        return Uri.parse(SCHEME_APP+"://"+TYPE_CONTENT+"/"+id+"?"+PARAM_IMAGE_INDEX+"="+imageIndex);
    }
}
