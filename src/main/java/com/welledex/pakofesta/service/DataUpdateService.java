package com.welledex.pakofesta.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AssetUpdater;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.FavoritesList;
import com.welledex.pakofesta.ServiceConnector;
import com.welledex.pakofesta.dao.ArtistCategoryAssignmentDao;
import com.welledex.pakofesta.dao.ArtistContentDao;
import com.welledex.pakofesta.dao.ArtistSessionDao;
import com.welledex.pakofesta.dao.AttractionCategoryAssignmentDao;
import com.welledex.pakofesta.dao.AttractionContentDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EntitySet;
import com.welledex.pakofesta.dao.EventCategoryAssignmentDao;
import com.welledex.pakofesta.dao.EventContentDao;
import com.welledex.pakofesta.dao.OrganiserCategoryAssignmentDao;
import com.welledex.pakofesta.dao.OrganiserContentDao;
import com.welledex.pakofesta.dao.ScheduleDayDao;
import com.welledex.pakofesta.dao.SearchResultDao;
import com.welledex.pakofesta.dao.SessionCategoryAssignmentDao;
import com.welledex.pakofesta.dao.StoryCategoryAssignmentDao;
import com.welledex.pakofesta.dao.StoryContentDao;
import com.welledex.pakofesta.dao.SurveyQuestionOptionDao;
import com.welledex.pakofesta.model.Address;
import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.ArtistCategory;
import com.welledex.pakofesta.model.ArtistCategoryAssignment;
import com.welledex.pakofesta.model.ArtistContent;
import com.welledex.pakofesta.model.ArtistGrouping;
import com.welledex.pakofesta.model.ArtistSession;
import com.welledex.pakofesta.model.ArtistTag;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.AttractionCategory;
import com.welledex.pakofesta.model.AttractionCategoryAssignment;
import com.welledex.pakofesta.model.AttractionContent;
import com.welledex.pakofesta.model.AttractionGrouping;
import com.welledex.pakofesta.model.AttractionTag;
import com.welledex.pakofesta.model.City;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.ContentItemTag;
import com.welledex.pakofesta.model.Country;
import com.welledex.pakofesta.model.Event;
import com.welledex.pakofesta.model.EventCategory;
import com.welledex.pakofesta.model.EventCategoryAssignment;
import com.welledex.pakofesta.model.EventContent;
import com.welledex.pakofesta.model.EventGrouping;
import com.welledex.pakofesta.model.EventTag;
import com.welledex.pakofesta.model.Genre;
import com.welledex.pakofesta.model.Image;
import com.welledex.pakofesta.model.ImageTag;
import com.welledex.pakofesta.model.InfoPage;
import com.welledex.pakofesta.model.InfoPageTag;
import com.welledex.pakofesta.model.Location;
import com.welledex.pakofesta.model.LocationTag;
import com.welledex.pakofesta.model.Map;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.MapMarkerSet;
import com.welledex.pakofesta.model.MapRegion;
import com.welledex.pakofesta.model.MapTag;
import com.welledex.pakofesta.model.Model;
import com.welledex.pakofesta.model.ModelTagInterface;
import com.welledex.pakofesta.model.Organiser;
import com.welledex.pakofesta.model.OrganiserCategory;
import com.welledex.pakofesta.model.OrganiserCategoryAssignment;
import com.welledex.pakofesta.model.OrganiserContent;
import com.welledex.pakofesta.model.OrganiserGrouping;
import com.welledex.pakofesta.model.OrganiserTag;
import com.welledex.pakofesta.model.ScheduleDay;
import com.welledex.pakofesta.model.SearchResult;
import com.welledex.pakofesta.model.Session;
import com.welledex.pakofesta.model.SessionCategory;
import com.welledex.pakofesta.model.SessionCategoryAssignment;
import com.welledex.pakofesta.model.SessionGrouping;
import com.welledex.pakofesta.model.SessionTag;
import com.welledex.pakofesta.model.Story;
import com.welledex.pakofesta.model.StoryCategory;
import com.welledex.pakofesta.model.StoryCategoryAssignment;
import com.welledex.pakofesta.model.StoryContent;
import com.welledex.pakofesta.model.StoryGrouping;
import com.welledex.pakofesta.model.StoryTag;
import com.welledex.pakofesta.model.Survey;
import com.welledex.pakofesta.model.SurveyQuestion;
import com.welledex.pakofesta.model.SurveyQuestionOption;
import com.welledex.pakofesta.model.Venue;
import com.welledex.pakofesta.model.VenueTag;

import de.greenrobot.dao.AbstractDao;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService which checks for data set updates and installs them if necessary.
 *
 */
public class DataUpdateService extends IntentService {
	private static final String TAG = "DataUpdateService";
	
	public static final String ACTION_DATA_WILL_UPDATE = "com.welledex.pakofesta.ACTION_DATA_WILL_UPDATE";
	public static final String ACTION_DATA_UPDATED = "com.welledex.pakofesta.ACTION_DATA_UPDATED";
	public static final String ACTION_DATA_UPDATE_CHECKED = "com.welledex.pakofesta.ACTION_DATA_UPDATE_CHECKED";
	public static final String ACTION_DATA_UPDATE_FAILED = "com.welledex.pakofesta.ACTION_DATA_UPDATE_FAILED";
	public static final String ACTION_DATA_UPDATE_IS_TAKING_FOREVER = "com.welledex.pakofesta.ACTION_DATA_UPDATE_IS_TAKING_FOREVER";
	
	/**
	 * This is 8 seconds, counted from ACTION_DATA_WILL_UPDATE.
	 */
	private static final long SLOW_DATA_UPDATE_THRESHOLD_MS = 8000L;
	
	private static final Object UPDATER_LOCK = new Object();
	/**
	 * These flags are static so callers can query them through the static getters without a
	 * service reference.
	 */
	private static boolean isActive;
	private static boolean isRunningSlow;
	
	static {
		isActive = false;
		isRunningSlow = false;
	}
	
	/**
	 * Returns whether the data update operation is in progress.
	 * @return  Whether the operation is in progress.
	 */
	public static boolean isActive() {
		return isActive;
	}
	
	/**
	 * Returns whether the operation is taking longer than expected.
	 * @return  Whether the operation is running slow.
	 */
	public static boolean isRunningSlow() {
		return isRunningSlow;
	}
		
	private DataUpdateProgressMonitor monitor;
	
	/**
	 * Sole constructor. Note that updating the data set involves performing a remote data request.
	 */
	public DataUpdateService() {
		super("DataUpdateService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DATA_WILL_UPDATE);
		filter.addAction(ACTION_DATA_UPDATED);
		filter.addAction(ACTION_DATA_UPDATE_FAILED);
		monitor = new DataUpdateProgressMonitor();
		// The receiver lives only as long as this service instance and is removed in onDestroy.
		LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(monitor, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (monitor != null) LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(monitor);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The flag is static, so it is shared by every instance. A request handled while it is set
		// is dropped without any broadcast.
		if (!isActive) {
			isActive = true;
			isRunningSlow = false;
			Intent broadcastIntent = new Intent();
			try {
				if (updateDataSet()) broadcastIntent.setAction(ACTION_DATA_UPDATED);
				else broadcastIntent.setAction(ACTION_DATA_UPDATE_CHECKED);
			} catch (Exception e) {
				// Any exception, including a rolled-back transaction, ends here. The service still
				// sends exactly one final broadcast, with the failure action.
				broadcastIntent.setAction(ACTION_DATA_UPDATE_FAILED);
				Log.e(TAG, "Data update operation failed.", e);
			}
			// This is reset before the final broadcast, so receivers of that action read
			// isRunningSlow as false.
			isRunningSlow = false;
			Log.d(TAG, "Sending local broadcast with action "+broadcastIntent.getAction());
			LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(broadcastIntent);
			// This is cleared only after the final broadcast has been sent.
			isActive = false;
		}
	}
	
	/**
	 * Checks the remote server for updates and performs the necessary installation 
	 * operation if any are available. This operation may take a long time to 
	 * complete and should never be performed on the UI thread.
	 * @return  True if a new data set was installed, or false if none was found.
	 * @throws  IOException If communication with the server is lost.
	 * @throws  JSONException If the data set is not in the expected format.
	 */
	public boolean updateDataSet() throws IOException, JSONException {
		Log.i(TAG, "Beginning remote data request.");
		final JSONObject dataSet = ServiceConnector.getDefaultConnector().checkForDataUpdate();
		// Null means the server has nothing newer. The check time is still recorded, and no
		// broadcast other than the "checked" action follows.
		if (dataSet == null) {
			//The server didn't send any data, which means the current dataset is up-to-date
			App.recordLastUpdateCheck();
			return false;
		}
		DataStoreManager dsm = DataStoreManager.getInstance();
		final DaoSession session = dsm.getNewDataAccessSession();
		//Download any asset files that are new or have changed
		final AssetUpdater updater = new AssetUpdater(dataSet.getJSONArray("assets"), session);
		// Assets are downloaded before the transaction starts. A failure here throws before
		// ACTION_DATA_WILL_UPDATE is sent, so the slow-update timer never starts.
		updater.downloadChangedAssets();
		Log.i(TAG, "Preparing to install new data set.");
		
		final Intent broadcastIntent = new Intent();
		final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(App.getContext());
		broadcastIntent.setAction(ACTION_DATA_WILL_UPDATE);
		//Wrap the installation in a transaction
		session.runInTx(new Runnable() {
			@Override
			public void run() {
				// Runnable.run cannot throw checked exceptions, so everything is wrapped in a
				// RuntimeException. Letting it escape runInTx aborts the transaction, and
				// onHandleIntent then turns it into a failure broadcast.
				try {
					synchronized(UPDATER_LOCK) {
						// The "will update" broadcast goes out before any asset or row changes, so
						// the progress monitor starts its timer first. The lock is static, so
						// installations from any instance of this class run one at a time.
						bm.sendBroadcast(broadcastIntent);
						//Install the asset files that were downloaded during the update check
						updater.installChangedAssets();
						//Begin making changes to the database
						importData(dataSet, session);
					}
				} catch (Exception e) {
					//RuntimeException should cause the transaction to roll back
					throw new RuntimeException(e);
				}
			}
		});
		//Clear the shared DAO session so deleted objects are no longer cached
		dsm.getDataAccessSession().clear();
		//Favourites hold the old Session objects: read them again and re-arm their reminders
		FavoritesList.reload();
		ReminderService.scheduleReminders(App.getContext());
		Log.i(TAG, String.format("Successfully installed data set %d", dataSet.getInt("ts")));
		// This is reached only after the transaction has committed, so a failed install leaves the
		// last check time unchanged.
		App.recordLastUpdateCheck();
		return true;
	}
	
	/**
	 * Reads the set of new data objects provided by a JSON file and updates local storage to match the 
	 * provided set. If at all possible, existing records are updated rather than deleted and recreated, 
	 * to preserve any IDs and/or other values which may not be in the incoming data set.
	 * @param data  The object parsed from the data update file provided by the server.
	 * @param session  An active DAO session object.
	 * @throws JSONException If the data set is not in the expected format. This may leave the database 
	 * in an inconsistent state. If this exception occurs, it must be dealt with by rolling back the transaction 
	 * that calls this method.
	 */
	private void importData(JSONObject data, DaoSession session) throws JSONException, 
		InstantiationException, IllegalAccessException {
		//The order here is important. Before importing a certain type of entity, all of the entities that it 
		//references must have been imported.
		DataStoreManager dsm = DataStoreManager.getInstance();
		new Importer<Country>().importEntities(new EntitySet<Country>(
			Country.class, session.getCountryDao()), data.getJSONArray("countries"));
		new Importer<City>().importEntities(new EntitySet<City>(
			City.class, session.getCityDao()), data.getJSONArray("cities"));
		new Importer<Address>().importEntities(new EntitySet<Address>(
			Address.class, session.getAddressDao()), data.getJSONArray("addresses"));
		new Importer<Location>() {
			@Override
			protected void configureEntity(Location entity, JSONObject values) {
				// The reset calls drop cached to-many lists on the entity, so later reads reload
				// relations written during this import instead of pre-import lists.
				entity.resetAttractions();
				entity.resetEvents();
				entity.resetMapMarkers();
				entity.resetStories();
				entity.resetVenues();
				entity.resetTags();
			}
		}.importEntities(new EntitySet<Location>(
			Location.class, session.getLocationDao()), data.getJSONArray("locations"));
		new TagImporter<LocationTag>().importEntities(
			LocationTag.class, session.getLocationTagDao(), data.getJSONArray("locationTags"));
		new Importer<ArtistGrouping>() {
			@Override
			protected void configureEntity(ArtistGrouping entity, JSONObject values) {
				entity.resetArtists();
			}
		}.importEntities(new EntitySet<ArtistGrouping>(
			ArtistGrouping.class, session.getArtistGroupingDao()), 
			data.getJSONArray("artistGroupings"));
		new Importer<OrganiserGrouping>() {
			@Override
			protected void configureEntity(OrganiserGrouping entity, JSONObject values) {
				entity.resetOrganisers();
			}
		}.importEntities(new EntitySet<OrganiserGrouping>(
			OrganiserGrouping.class, session.getOrganiserGroupingDao()), 
			data.getJSONArray("organiserGroupings"));
		new Importer<AttractionGrouping>() {
			@Override
			protected void configureEntity(AttractionGrouping entity, JSONObject values) {
				entity.resetAttractions();
			}
		}.importEntities(new EntitySet<AttractionGrouping>(
			AttractionGrouping.class, session.getAttractionGroupingDao()), 
			data.getJSONArray("attractionGroupings"));
		new Importer<EventGrouping>() {
			@Override
			protected void configureEntity(EventGrouping entity, JSONObject values) {
				entity.resetEvents();
			}
		}.importEntities(new EntitySet<EventGrouping>(
			EventGrouping.class, session.getEventGroupingDao()), 
			data.getJSONArray("eventGroupings"));
		new Importer<SessionGrouping>() {
			@Override
			protected void configureEntity(SessionGrouping entity, JSONObject values) {
				entity.resetSessions();
			}
		}.importEntities(new EntitySet<SessionGrouping>(
			SessionGrouping.class, session.getSessionGroupingDao()), 
			data.getJSONArray("sessionGroupings"));
		new Importer<StoryGrouping>() {
			@Override
			protected void configureEntity(StoryGrouping entity, JSONObject values) {
				entity.resetStories();
			}
		}.importEntities(new EntitySet<StoryGrouping>(
			StoryGrouping.class, session.getStoryGroupingDao()), 
			data.getJSONArray("storyGroupings"));
		new Importer<ContentItem>() {
			@Override
			protected void configureEntity(ContentItem entity, JSONObject values) {
				entity.resetImages();
				entity.resetTags();
			}
		}.importEntities(new EntitySet<ContentItem>(
			ContentItem.class, session.getContentItemDao()), 
			data.getJSONArray("contentItems"));
		new TagImporter<ContentItemTag>().importEntities(
			ContentItemTag.class, session.getContentItemTagDao(), data.getJSONArray("contentItemTags"));
		
		new Importer<Genre>() {
			@Override
			protected void configureEntity(Genre entity, JSONObject values) {
				entity.resetArtists();
				entity.resetSessions();
			}
		}.importEntities(new EntitySet<Genre>(
			Genre.class, session.getGenreDao()), data.getJSONArray("genres"));
		final ArtistContentDao artistContentDao = session.getArtistContentDao();
		// All artist-content rows are deleted before artists are imported, because configureEntity
		// below rebuilds them row by row for each artist. If an artist has no usable
		// "contentItems" array, its rows are left as inserted so far and the import carries on.
		artistContentDao.deleteAll();
		new Importer<Artist>() {
			@Override
			protected void configureEntity(Artist entity, JSONObject values) {
				entity.resetCategoryRefs();
				entity.resetContentItemRefs();
				entity.resetTags();
				entity.resetSessionRefs();
				try {
					JSONArray ids = values.getJSONArray("contentItems");
					for (int i=0; i<ids.length(); i++) {
						ArtistContent artistContent = new ArtistContent();
						artistContent.setContentItemId(ids.getLong(i));
						artistContent.setArtist(entity);
						artistContentDao.insert(artistContent);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<Artist>(
			Artist.class, session.getArtistDao()), data.getJSONArray("artists"));
		new TagImporter<ArtistTag>().importEntities(
			ArtistTag.class, session.getArtistTagDao(), data.getJSONArray("artistTags"));
		final ArtistCategoryAssignmentDao artistAssignmentDao = session.getArtistCategoryAssignmentDao();
		// Assignments are rebuilt from each category's "members" list of artist ids. The artists
		// were imported above, so the ids refer to rows already in place.
		artistAssignmentDao.deleteAll();
		new Importer<ArtistCategory>() {
			@Override
			protected void configureEntity(ArtistCategory entity, JSONObject values) {
				entity.resetArtistRefs();
				try {
					JSONArray assignedArtists = values.getJSONArray("members");
					for (int i=0; i<assignedArtists.length(); i++) {
						ArtistCategoryAssignment artistAssignment = new ArtistCategoryAssignment();
						artistAssignment.setArtistId(assignedArtists.getLong(i));
						artistAssignment.setArtistCategory(entity);
						artistAssignmentDao.insert(artistAssignment);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<ArtistCategory>(
			ArtistCategory.class, session.getArtistCategoryDao()), data.getJSONArray("artistCategories"));
		final OrganiserContentDao organiserContentDao = session.getOrganiserContentDao();
		organiserContentDao.deleteAll();
		new Importer<Organiser>() {
			@Override
			protected void configureEntity(Organiser entity, JSONObject values) {
				entity.resetCategoryRefs();
				entity.resetContentItemRefs();
				entity.resetTags();
				entity.resetAttractions();
				entity.resetEvents();
				entity.resetSessions();
				try {
					JSONArray ids = values.getJSONArray("contentItems");
					for (int i=0; i<ids.length(); i++) {
						OrganiserContent organiserContent = new OrganiserContent();
						organiserContent.setContentItemId(ids.getLong(i));
						organiserContent.setOrganiser(entity);
						organiserContentDao.insert(organiserContent);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<Organiser>(
			Organiser.class, session.getOrganiserDao()), data.getJSONArray("organisers"));
		new TagImporter<OrganiserTag>().importEntities(
			OrganiserTag.class, session.getOrganiserTagDao(), data.getJSONArray("organiserTags"));
		final OrganiserCategoryAssignmentDao organiserAssignmentDao = session.getOrganiserCategoryAssignmentDao();
		organiserAssignmentDao.deleteAll();
		new Importer<OrganiserCategory>() {
			@Override
			protected void configureEntity(OrganiserCategory entity, JSONObject values) {
				entity.resetOrganiserRefs();
				try {
					JSONArray assignedOrganisers = values.getJSONArray("members");
					for (int i=0; i<assignedOrganisers.length(); i++) {
						OrganiserCategoryAssignment organiserAssignment = new OrganiserCategoryAssignment();
						organiserAssignment.setOrganiserId(assignedOrganisers.getLong(i));
						organiserAssignment.setOrganiserCategory(entity);
						organiserAssignmentDao.insert(organiserAssignment);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<OrganiserCategory>(
			OrganiserCategory.class, session.getOrganiserCategoryDao()), data.getJSONArray("organiserCategories"));
		final AttractionContentDao attractionContentDao = session.getAttractionContentDao();
		attractionContentDao.deleteAll();
		new Importer<Attraction>() {
			@Override
			protected void configureEntity(Attraction entity, JSONObject values) {
				entity.resetCategoryRefs();
				entity.resetContentItemRefs();
				entity.resetTags();
				try {
					JSONArray ids = values.getJSONArray("contentItems");
					for (int i=0; i<ids.length(); i++) {
						AttractionContent attractionContent = new AttractionContent();
						attractionContent.setContentItemId(ids.getLong(i));
						attractionContent.setAttraction(entity);
						attractionContentDao.insert(attractionContent);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<Attraction>(
			Attraction.class, session.getAttractionDao()), data.getJSONArray("attractions"));
		new TagImporter<AttractionTag>().importEntities(
			AttractionTag.class, session.getAttractionTagDao(), data.getJSONArray("attractionTags"));
		final AttractionCategoryAssignmentDao attractionAssignmentDao = session.getAttractionCategoryAssignmentDao();
		attractionAssignmentDao.deleteAll();
		new Importer<AttractionCategory>() {
			@Override
			protected void configureEntity(AttractionCategory entity, JSONObject values) {
				entity.resetAttractionRefs();
				try {
					JSONArray assignedAttractions = values.getJSONArray("members");
					for (int i=0; i<assignedAttractions.length(); i++) {
						AttractionCategoryAssignment attractionAssignment = new AttractionCategoryAssignment();
						attractionAssignment.setAttractionId(assignedAttractions.getLong(i));
						attractionAssignment.setAttractionCategory(entity);
						attractionAssignmentDao.insert(attractionAssignment);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<AttractionCategory>(
			AttractionCategory.class, session.getAttractionCategoryDao()), data.getJSONArray("attractionCategories"));
		final EventContentDao eventContentDao = session.getEventContentDao();
		eventContentDao.deleteAll();
		new Importer<Event>() {
			@Override
			protected void configureEntity(Event entity, JSONObject values) {
				entity.resetCategoryRefs();
				entity.resetContentItemRefs();
				entity.resetTags();
				entity.resetSessions();
				try {
					JSONArray ids = values.getJSONArray("contentItems");
					for (int i=0; i<ids.length(); i++) {
						EventContent eventContent = new EventContent();
						eventContent.setContentItemId(ids.getLong(i));
						eventContent.setEvent(entity);
						eventContentDao.insert(eventContent);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<Event>(
			Event.class, session.getEventDao()), data.getJSONArray("events"));
		new TagImporter<EventTag>().importEntities(
			EventTag.class, session.getEventTagDao(), data.getJSONArray("eventTags"));
		final EventCategoryAssignmentDao eventAssignmentDao = session.getEventCategoryAssignmentDao();
		eventAssignmentDao.deleteAll();
		new Importer<EventCategory>() {
			@Override
			protected void configureEntity(EventCategory entity, JSONObject values) {
				entity.resetEventRefs();
				try {
					JSONArray assignedEvents = values.getJSONArray("members");
					for (int i=0; i<assignedEvents.length(); i++) {
						EventCategoryAssignment eventAssignment = new EventCategoryAssignment();
						eventAssignment.setEventId(assignedEvents.getLong(i));
						eventAssignment.setEventCategory(entity);
						eventAssignmentDao.insert(eventAssignment);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<EventCategory>(
			EventCategory.class, session.getEventCategoryDao()), data.getJSONArray("eventCategories"));
		final StoryContentDao storyContentDao = session.getStoryContentDao();
		storyContentDao.deleteAll();
		new Importer<Story>() {
			@Override
			protected void configureEntity(Story entity, JSONObject values) {
				entity.resetCategoryRefs();
				entity.resetContentItemRefs();
				entity.resetTags();
				try {
					JSONArray ids = values.getJSONArray("contentItems");
					for (int i=0; i<ids.length(); i++) {
						StoryContent storyContent = new StoryContent();
						storyContent.setContentItemId(ids.getLong(i));
						storyContent.setStory(entity);
						storyContentDao.insert(storyContent);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<Story>(
			Story.class, session.getStoryDao()), data.getJSONArray("stories"));
		new TagImporter<StoryTag>().importEntities(
			StoryTag.class, session.getStoryTagDao(), data.getJSONArray("storyTags"));
		final StoryCategoryAssignmentDao storyAssignmentDao = session.getStoryCategoryAssignmentDao();
		storyAssignmentDao.deleteAll();
		new Importer<StoryCategory>() {
			@Override
			protected void configureEntity(StoryCategory entity, JSONObject values) {
				entity.resetStoryRefs();
				try {
					JSONArray assignedStories = values.getJSONArray("members");
					for (int i=0; i<assignedStories.length(); i++) {
						StoryCategoryAssignment storyAssignment = new StoryCategoryAssignment();
						storyAssignment.setStoryId(assignedStories.getLong(i));
						storyAssignment.setStoryCategory(entity);
						storyAssignmentDao.insert(storyAssignment);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<StoryCategory>(
			StoryCategory.class, session.getStoryCategoryDao()), data.getJSONArray("storyCategories"));
		new Importer<Image>() {
			@Override
			protected void configureEntity(Image entity, JSONObject values) {
				entity.resetTags();
			}
		}.importEntities(new EntitySet<Image>(
			Image.class, session.getImageDao()), data.getJSONArray("images"));
		new TagImporter<ImageTag>().importEntities(
			ImageTag.class, session.getImageTagDao(), data.getJSONArray("imageTags"));
		new Importer<Venue>() {
			@Override
			protected void configureEntity(Venue entity, JSONObject values) {
				entity.resetSessions();
				entity.resetScheduleDays();
				entity.resetTags();
			}
		}.importEntities(new EntitySet<Venue>(
			Venue.class, session.getVenueDao()), data.getJSONArray("venues"));
		new TagImporter<VenueTag>().importEntities(
			VenueTag.class, session.getVenueTagDao(), data.getJSONArray("venueTags"));
		final ArtistSessionDao artistPerfDao = session.getArtistSessionDao();
		// Artist-session links are cleared before sessions are imported and rebuilt from each
		// session's "artists" id list. For this reason the artists must already be imported.
		artistPerfDao.deleteAll();
		new Importer<Session>() {
			@Override
			protected void configureEntity(Session entity, JSONObject values) {
				entity.resetArtistRefs();
				entity.resetCategoryRefs();
				entity.resetTags();
				try {
					JSONArray assignedArtists = values.getJSONArray("artists");
					for (int i=0; i<assignedArtists.length(); i++) {
						ArtistSession artistPerf = new ArtistSession();
						artistPerf.setArtistId(assignedArtists.getLong(i));
						artistPerf.setSession(entity);
						artistPerfDao.insert(artistPerf);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<Session>(
			Session.class, session.getSessionDao()), data.getJSONArray("sessions"));
		// This runs after sessions and venues are imported, because schedule days are derived only
		// from each venue's stored sessions. All existing schedule days are replaced.
		calculateScheduleDays(session, session.getVenueDao().loadAll());
		new TagImporter<SessionTag>().importEntities(
			SessionTag.class, session.getSessionTagDao(), data.getJSONArray("sessionTags"));
		final SessionCategoryAssignmentDao sessionAssignmentDao = session.getSessionCategoryAssignmentDao();
		sessionAssignmentDao.deleteAll();
		new Importer<SessionCategory>() {
			@Override
			protected void configureEntity(SessionCategory entity, JSONObject values) {
				entity.resetSessionRefs();
				try {
					JSONArray assignedSessions = values.getJSONArray("members");
					for (int i=0; i<assignedSessions.length(); i++) {
						SessionCategoryAssignment sessionAssignment = new SessionCategoryAssignment();
						sessionAssignment.setSessionId(assignedSessions.getLong(i));
						sessionAssignment.setSessionCategory(entity);
						sessionAssignmentDao.insert(sessionAssignment);
					}
				} catch (Exception e) { }
			}
		}.importEntities(new EntitySet<SessionCategory>(
			SessionCategory.class, session.getSessionCategoryDao()), data.getJSONArray("sessionCategories"));
		new Importer<Map>() {
			@Override
			protected void configureEntity(Map entity, JSONObject values) {
				entity.resetMarkerSets();
				entity.resetRegions();
				entity.resetTags();
			}
		}.importEntities(new EntitySet<Map>(
			Map.class, session.getMapDao()), data.getJSONArray("maps"));
		new TagImporter<MapTag>().importEntities(
			MapTag.class, session.getMapTagDao(), data.getJSONArray("mapTags"));
		new Importer<MapRegion>().importEntities(new EntitySet<MapRegion>(
			MapRegion.class, session.getMapRegionDao()), data.getJSONArray("mapRegions"));
		new Importer<MapMarkerSet>() {
			@Override
			protected void configureEntity(MapMarkerSet entity, JSONObject values) {
				entity.resetMarkers();
			}
		}.importEntities(new EntitySet<MapMarkerSet>(
			MapMarkerSet.class, session.getMapMarkerSetDao()), data.getJSONArray("mapMarkerSets"));
		new Importer<MapMarker>().importEntities(new EntitySet<MapMarker>(
			MapMarker.class, session.getMapMarkerDao()), data.getJSONArray("mapMarkers"));
		new Importer<InfoPage>() {
			@Override
			protected void configureEntity(InfoPage entity, JSONObject values) {
				entity.resetTags();
			}
		}.importEntities(new EntitySet<InfoPage>(
			InfoPage.class, session.getInfoPageDao()), data.getJSONArray("infoPages"));
		new TagImporter<InfoPageTag>().importEntities(
			InfoPageTag.class, session.getInfoPageTagDao(), data.getJSONArray("infoPageTags"));
		new Importer<Survey>() {
			@Override
			protected void configureEntity(Survey entity, JSONObject values) {
				entity.resetQuestions();
			}
		}.importEntities(new EntitySet<Survey>(
			Survey.class, session.getSurveyDao()), data.getJSONArray("surveys"));
		final SurveyQuestionOptionDao optionDao = session.getSurveyQuestionOptionDao();
		// Options are deleted up front and recreated for every question. Unlike the content and
		// category lists above, a malformed "options" array fails the whole update and rolls it
		// back.
		optionDao.deleteAll();
		new Importer<SurveyQuestion>() {
			@Override
			protected void configureEntity(SurveyQuestion question, JSONObject values) {
				question.resetOptions();
				try {
					JSONArray options = values.getJSONArray("options");
					for (int i=0; i<options.length(); i++) {
						SurveyQuestionOption option = new SurveyQuestionOption();
						option.setOption(options.getString(i));
						option.setSurveyQuestion(question);
						// Display order is the option's index in the JSON array. For example,
						// ["Yes","No"] is stored as 0 and 1.
						option.setDisplayOrder(i);
						optionDao.insert(option);
					}
				} catch (JSONException e) {
					throw new RuntimeException(e); //Will cause the transaction to roll back
				}
			}
		}.importEntities(new EntitySet<SurveyQuestion>(
			SurveyQuestion.class, session.getSurveyQuestionDao()), data.getJSONArray("surveyQuestions"));
		
		//Repopulate the search results table
		SearchResultDao searchResultDao = session.getSearchResultDao();
		// Search rows are rebuilt from scratch after all searchable types are imported. This way
		// they reflect the final rows, including deletions.
		searchResultDao.deleteAll();
		insertIndexedEntitiesForSearch(session.getAttractionDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getEventDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getArtistDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getInfoPageDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getMapMarkerDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getOrganiserDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getSessionDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getStoryDao().loadAll(), searchResultDao);
		insertIndexedEntitiesForSearch(session.getVenueDao().loadAll(), searchResultDao);
		
		// Metadata is written last, inside the same transaction. The stored data set id and
		// timestamp therefore change only if every earlier import step succeeded.
		dsm.updateMetadata(data.getInt("dsid"), data.getInt("ts"));
	}
	
	/**
	 * Adds new object entries to the search results table for each of the objects in the given collection that 
	 * qualifies as a search result.
	 * @param entities  The entities to be considered.
	 * @param searchResultDao  A valid DAO, needed to make the updates.
	 */
	private void insertIndexedEntitiesForSearch(Collection<? extends Model> entities, SearchResultDao searchResultDao) {
		for(Model entity : entities) {
			if (entity.isSearchable()) {
				SearchResult searchResult = new SearchResult();
				searchResult.setSearchableText(entity.getSearchableText());
				searchResult.setName(entity.getName());
				searchResult.setIconFileName(entity.getIconFileName());
				searchResult.setSearchLinkUrl(entity.getSearchLinkUrl());
				searchResult.setIconAssetFileName(entity.getIconAssetFileName());
				searchResultDao.insert(searchResult);
			}
		}
	}
	
	/**
	 * Builds schedule day records for each of the given venues. These records represent the range of 
	 * time a particular venue is scheduled for each day, and are derived from the start and end dates of 
	 * the venue's scheduled sessions.
	 * @param daoSession  An active DAO session, which will be used to refresh the data.
	 * @param venues  The venues to be considered.
	 */
	private void calculateScheduleDays(DaoSession daoSession, Collection<Venue> venues) {
		ScheduleDayDao scheduleDayDao = daoSession.getScheduleDayDao();
		scheduleDayDao.deleteAll();
		for (Venue venue : venues) {
			List<Session> perfs = venue.getSessions();
			Collections.sort(perfs, new Session.SessionComparator());
			//Record the start and end times of contiguous time blocks of sessions each day
			Session prevPerf = null, perf;
			Date prevPerfEndDate = null;
			ScheduleDay scheduleDay = null;
			int num = perfs.size();
			// The loop runs num + 1 times. The extra pass has perf == null and only closes the
			// last open day. For example, 3 sessions give passes 0 to 3, and pass 3 saves the
			// final schedule day. With no sessions, nothing is saved for the venue.
			for (int i=0; i<=num; i++) {
				if (i < num) perf = perfs.get(i);
				else perf = null; //Repeat the loop once extra to deal with the last block of sessions
				// This closes the open day when the date changes or the list runs out. It relies
				// on scheduleDay and prevPerfEndDate having been set on the pass that started this
				// day.
				if (prevPerf != null && 
					(perf == null || !perf.appearsOnSameCalendarDayAs(prevPerf))) {
					//This is the first session of a subsequent day. The previous one was the last 
					//session of the day
					//Round up the end time so we don't miss any sessions which happen exactly at 
					//the time given
					Calendar cal = ScheduleDay.makeCalendar(prevPerfEndDate);
					// A time on the exact hour needs all three fields at zero. For example,
					// 22:00:00.001 still counts as unrounded and is pushed up to 23:00.
					if (cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0 && 
						cal.get(Calendar.MILLISECOND) == 0) {
						//Already a round time
						scheduleDay.setEndTime(prevPerfEndDate);
					} else {
						//Round up to the nearest hour
						cal.add(Calendar.HOUR_OF_DAY, 1);
						// This rounds up to the next whole hour. For example, 22:30 becomes 23:00,
						// and 23:30 becomes 00:00 on the next calendar day. An end already on the
						// hour, such as 22:00, is kept unchanged by the branch above.
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						scheduleDay.setEndTime(cal.getTime());
					}
					//Save the schedule day to the database
					scheduleDay.setVenue(venue);
					scheduleDayDao.insert(scheduleDay);
				}
				// This opens a new schedule day at the first session overall and at the first
				// session on each new calendar day. Sessions are grouped per calendar day, so one
				// venue gets at most one record per day.
				if (perf != null && 
					(prevPerf == null || !perf.appearsOnSameCalendarDayAs(prevPerf))) {
					//This is the first session of the block of sessions on a new day. Create a 
					//new schedule day object
					scheduleDay = new ScheduleDay();
					Calendar cal = ScheduleDay.makeCalendar(perf.getStartDate());
					//Round down to the start of the hour
					cal.set(Calendar.MINUTE, 0);
					// This rounds down to the hour. For example, a first session at 18:45 gives a
					// start time of 18:00. The day field holds the same rounded instant, not
					// midnight.
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					scheduleDay.setStartTime(cal.getTime());
					scheduleDay.setDay(cal.getTime());
					// This seeds the day's end with the first session's end, so the comparison
					// below never sees null.
					prevPerfEndDate = perf.getEndDateForCalendarLayout(); //Initialize the end time, but we'll update it later
				}
				if (perf != null) {
					Date perfEnd = perf.getEndDateForCalendarLayout();
					// A session that starts later can end earlier than one before it, so the
					// running end is kept at the latest end seen for the day.
					if (perfEnd.after(prevPerfEndDate)) prevPerfEndDate = perfEnd;
				}
				prevPerf = perf;
			}
		}
	}
	
	/**
	 * A helper class which marks a data update as taking too long if no sign of completion arrives in a certain 
	 * amount of time.
	 *
	 */
	private static class DataUpdateProgressMonitor extends BroadcastReceiver {
		/**
		 * This is set by ACTION_DATA_WILL_UPDATE and cleared by the updated or failed action. The
		 * "checked" action is not filtered, because it never follows ACTION_DATA_WILL_UPDATE.
		 */
		private boolean isRunning = false;
		private Runnable sendBroadcast = new Runnable() {
			@Override
			public void run() {
				// The posted timer is never cancelled. Instead, this check makes it do nothing
				// when completion or failure has already arrived.
				if (isRunning) { //Make sure that the process did not finish before the timer went off
					// This is reset by onHandleIntent once the update ends, whatever the outcome.
					isRunningSlow = true;
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_DATA_UPDATE_IS_TAKING_FOREVER);
					Log.d(TAG, "Sending local broadcast with action "+broadcastIntent.getAction());
					LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(broadcastIntent);
				}
			}
		};
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_DATA_WILL_UPDATE)) {
				// A repeated "will update" broadcast while running posts no second timer.
				if (!isRunning) {
					isRunning = true;
					// The Handler binds to the looper of the thread running onReceive.
					// LocalBroadcastManager delivers on the main thread.
					new Handler().postDelayed(sendBroadcast, SLOW_DATA_UPDATE_THRESHOLD_MS);
				}
			} else if (action.equals(ACTION_DATA_UPDATED) ||
				action.equals(ACTION_DATA_UPDATE_FAILED)) {
				isRunning = false;
			}
		}
	}
	
	/**
	 * A helper class for deleting all existing tags of a type and creating new ones with the given data.
	 *
	 * @param <T>  The type of entity to import.
	 */
	private static class TagImporter<T extends ModelTagInterface> {
		/**
		 * Deletes all existing tag entities accessed by the given DAO, and inserts new entities 
		 * created from the given JSON data.
		 * @param tagEntityClass  A Class which will be used to create new entity instances.
		 * @param tagEntityDao  A DAO which can be used to access the given entity.
		 * @param data  The JSON array containing values for each entity in the set.
		 * @throws JSONException If the data does not have the expected format.
		 */
		public final void importEntities(Class<T> tagEntityClass, AbstractDao<T, ?> tagEntityDao, 
			JSONArray data) throws JSONException, InstantiationException, IllegalAccessException {
			// Tags have no identity to preserve. The whole table is replaced, and "id" is the id
			// of the tagged entity, not of the tag row.
			tagEntityDao.deleteAll();
			for (int i=0; i<data.length(); i++) {
				JSONObject entityData = data.getJSONObject(i);
				T entity = tagEntityClass.newInstance();
				entity.setEntityId(entityData.getLong("id"));
				entity.setTag(entityData.getString("tag"));
				tagEntityDao.insert(entity);
			}
		}
	}
	
	/**
	 * A helper class for importing data for various types of objects.
	 *
	 * @param <T>  The type of entity to import.
	 */
	private static class Importer<T extends Model> {
		/**
		 * Deletes all not-updated entities in the given set and updates the given EntitySet with new entities 
		 * created from the given JSON data object and through customization that a subclass may perform in its 
		 * configureEntity method. 
		 * @param entitySet  The entity set to modify.
		 * @param data  The JSON array containing values for each entity in the set.
		 * @throws JSONException If the data does not have the expected format.
		 */
		public final void importEntities(EntitySet<T> entitySet, JSONArray data) 
			throws JSONException, InstantiationException, IllegalAccessException { 
			for (int i=0; i<data.length(); i++) {
				JSONObject entityData = data.getJSONObject(i);
				T entity = entitySet.createOrUpdateEntity(entityData);
				// This is called once per JSON object, after the entity has been created or
				// updated from that object.
				configureEntity(entity, entityData);
			}
			// Deletion runs only after the loop, so only entities absent from the data are
			// removed. An empty array removes every entity of the type.
			entitySet.deleteUntouchedEntities();
		}
		
		/**
		 * A no-op method that may be overridden by a subclass to deal with any special field types associated with 
		 * the entity class being created. This will be called within the main importEntities loop.
		 * @param entity  The new object.
		 * @param values  The JSON object used to create the object.
		 */
		@SuppressWarnings({"unused"})
		protected void configureEntity(T entity, JSONObject values) { }
	}
}
