/*
 * Builds and holds one greenDAO DAO for each entity table of the model, all sharing one database
 * handle and one identity scope type. The constructor runs three passes in a fixed order. First it
 * clones each DAO's config from the supplied map and gives the copy an identity scope. Then it
 * creates each DAO from its config and this session, and finally it registers each DAO under its
 * entity class so the session's generic methods can route an entity to its DAO. clear empties
 * every identity scope, and the getters return the DAOs built in the constructor.
 */
package com.welledex.pakofesta.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welledex.pakofesta.model.Address;
import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.ArtistCategory;
import com.welledex.pakofesta.model.ArtistCategoryAssignment;
import com.welledex.pakofesta.model.ArtistContent;
import com.welledex.pakofesta.model.ArtistGrouping;
import com.welledex.pakofesta.model.ArtistSession;
import com.welledex.pakofesta.model.ArtistTag;
import com.welledex.pakofesta.model.Asset;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.AttractionCategory;
import com.welledex.pakofesta.model.AttractionCategoryAssignment;
import com.welledex.pakofesta.model.AttractionContent;
import com.welledex.pakofesta.model.AttractionGrouping;
import com.welledex.pakofesta.model.AttractionTag;
import com.welledex.pakofesta.model.City;
import com.welledex.pakofesta.model.ConfigurationItem;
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
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a private copy made in the constructor; it carries the table's
     * metadata and the identity scope that this session's DAO caches entities in.
     */
    private final DaoConfig countryDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig locationTagDaoConfig;
    private final DaoConfig mapDaoConfig;
    private final DaoConfig mapTagDaoConfig;
    private final DaoConfig mapRegionDaoConfig;
    private final DaoConfig mapMarkerSetDaoConfig;
    private final DaoConfig mapMarkerDaoConfig;
    private final DaoConfig contentItemDaoConfig;
    /**
     * The DAO for this config returns null for every key, so its identity scope has no key under
     * which to hold tag entities.
     */
    private final DaoConfig contentItemTagDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig imageTagDaoConfig;
    private final DaoConfig genreDaoConfig;
    private final DaoConfig artistCategoryDaoConfig;
    private final DaoConfig artistGroupingDaoConfig;
    private final DaoConfig artistDaoConfig;
    private final DaoConfig artistCategoryAssignmentDaoConfig;
    private final DaoConfig artistContentDaoConfig;
    private final DaoConfig artistTagDaoConfig;
    private final DaoConfig organiserCategoryDaoConfig;
    private final DaoConfig organiserGroupingDaoConfig;
    private final DaoConfig organiserDaoConfig;
    private final DaoConfig organiserCategoryAssignmentDaoConfig;
    private final DaoConfig organiserContentDaoConfig;
    private final DaoConfig organiserTagDaoConfig;
    private final DaoConfig attractionCategoryDaoConfig;
    private final DaoConfig attractionGroupingDaoConfig;
    private final DaoConfig attractionDaoConfig;
    private final DaoConfig attractionCategoryAssignmentDaoConfig;
    private final DaoConfig attractionContentDaoConfig;
    private final DaoConfig attractionTagDaoConfig;
    private final DaoConfig eventCategoryDaoConfig;
    private final DaoConfig eventGroupingDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig eventCategoryAssignmentDaoConfig;
    private final DaoConfig eventContentDaoConfig;
    private final DaoConfig eventTagDaoConfig;
    private final DaoConfig storyCategoryDaoConfig;
    private final DaoConfig storyGroupingDaoConfig;
    private final DaoConfig storyDaoConfig;
    private final DaoConfig storyCategoryAssignmentDaoConfig;
    private final DaoConfig storyContentDaoConfig;
    private final DaoConfig storyTagDaoConfig;
    private final DaoConfig venueDaoConfig;
    private final DaoConfig venueTagDaoConfig;
    private final DaoConfig scheduleDayDaoConfig;
    private final DaoConfig sessionCategoryDaoConfig;
    private final DaoConfig sessionGroupingDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig sessionCategoryAssignmentDaoConfig;
    private final DaoConfig sessionTagDaoConfig;
    private final DaoConfig artistSessionDaoConfig;
    private final DaoConfig infoPageDaoConfig;
    private final DaoConfig infoPageTagDaoConfig;
    private final DaoConfig assetDaoConfig;
    private final DaoConfig configurationItemDaoConfig;
    private final DaoConfig surveyDaoConfig;
    private final DaoConfig surveyQuestionDaoConfig;
    private final DaoConfig surveyQuestionOptionDaoConfig;
    private final DaoConfig searchResultDaoConfig;

    /**
     * Each DAO is created once in the constructor and never replaced, so repeated getter calls
     * return the same instance, and its identity scope, for the life of the session.
     */
    private final CountryDao countryDao;
    private final CityDao cityDao;
    private final AddressDao addressDao;
    private final LocationDao locationDao;
    private final LocationTagDao locationTagDao;
    private final MapDao mapDao;
    private final MapTagDao mapTagDao;
    private final MapRegionDao mapRegionDao;
    private final MapMarkerSetDao mapMarkerSetDao;
    private final MapMarkerDao mapMarkerDao;
    private final ContentItemDao contentItemDao;
    /**
     * Besides the usual operations, this DAO keeps a lazily built tag query, so reusing this one
     * instance also reuses that compiled query.
     */
    private final ContentItemTagDao contentItemTagDao;
    private final ImageDao imageDao;
    private final ImageTagDao imageTagDao;
    private final GenreDao genreDao;
    private final ArtistCategoryDao artistCategoryDao;
    private final ArtistGroupingDao artistGroupingDao;
    private final ArtistDao artistDao;
    private final ArtistCategoryAssignmentDao artistCategoryAssignmentDao;
    private final ArtistContentDao artistContentDao;
    private final ArtistTagDao artistTagDao;
    private final OrganiserCategoryDao organiserCategoryDao;
    private final OrganiserGroupingDao organiserGroupingDao;
    private final OrganiserDao organiserDao;
    private final OrganiserCategoryAssignmentDao organiserCategoryAssignmentDao;
    private final OrganiserContentDao organiserContentDao;
    private final OrganiserTagDao organiserTagDao;
    private final AttractionCategoryDao attractionCategoryDao;
    private final AttractionGroupingDao attractionGroupingDao;
    private final AttractionDao attractionDao;
    private final AttractionCategoryAssignmentDao attractionCategoryAssignmentDao;
    private final AttractionContentDao attractionContentDao;
    private final AttractionTagDao attractionTagDao;
    private final EventCategoryDao eventCategoryDao;
    private final EventGroupingDao eventGroupingDao;
    private final EventDao eventDao;
    private final EventCategoryAssignmentDao eventCategoryAssignmentDao;
    private final EventContentDao eventContentDao;
    private final EventTagDao eventTagDao;
    private final StoryCategoryDao storyCategoryDao;
    private final StoryGroupingDao storyGroupingDao;
    private final StoryDao storyDao;
    private final StoryCategoryAssignmentDao storyCategoryAssignmentDao;
    private final StoryContentDao storyContentDao;
    private final StoryTagDao storyTagDao;
    private final VenueDao venueDao;
    private final VenueTagDao venueTagDao;
    private final ScheduleDayDao scheduleDayDao;
    private final SessionCategoryDao sessionCategoryDao;
    private final SessionGroupingDao sessionGroupingDao;
    private final SessionDao sessionDao;
    private final SessionCategoryAssignmentDao sessionCategoryAssignmentDao;
    private final SessionTagDao sessionTagDao;
    private final ArtistSessionDao artistSessionDao;
    private final InfoPageDao infoPageDao;
    private final InfoPageTagDao infoPageTagDao;
    private final AssetDao assetDao;
    private final ConfigurationItemDao configurationItemDao;
    private final SurveyDao surveyDao;
    private final SurveyQuestionDao surveyQuestionDao;
    private final SurveyQuestionOptionDao surveyQuestionOptionDao;
    /**
     * A new table needs changes in five places that follow the same pattern: a config field and a
     * DAO field, a clone-and-init pair and a construction in the constructor, a registerDao call,
     * and a clear line.
     */
    private final SearchResultDao searchResultDao;

    // java.util.Map is written in full: the entity model.Map takes the simple name.
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, java.util.Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to AbstractDaoSession, which uses it for session-level work such as
        // running transactions.
        super(db);

        // daoConfigMap must hold an entry for every DAO class named below: a missing entry gives
        // null, and the clone call then throws. Cloning gives this session its own config, so the
        // identity scope set next belongs to this session and not to the map entry that other
        // sessions may also clone.
        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        // The scope type decides whether loaded entities are cached by key within this session;
        // the same type is applied to every config below.
        countryDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        locationTagDaoConfig = daoConfigMap.get(LocationTagDao.class).clone();
        locationTagDaoConfig.initIdentityScope(type);

        mapDaoConfig = daoConfigMap.get(MapDao.class).clone();
        mapDaoConfig.initIdentityScope(type);

        mapTagDaoConfig = daoConfigMap.get(MapTagDao.class).clone();
        mapTagDaoConfig.initIdentityScope(type);

        mapRegionDaoConfig = daoConfigMap.get(MapRegionDao.class).clone();
        mapRegionDaoConfig.initIdentityScope(type);

        mapMarkerSetDaoConfig = daoConfigMap.get(MapMarkerSetDao.class).clone();
        mapMarkerSetDaoConfig.initIdentityScope(type);

        mapMarkerDaoConfig = daoConfigMap.get(MapMarkerDao.class).clone();
        mapMarkerDaoConfig.initIdentityScope(type);

        contentItemDaoConfig = daoConfigMap.get(ContentItemDao.class).clone();
        contentItemDaoConfig.initIdentityScope(type);

        contentItemTagDaoConfig = daoConfigMap.get(ContentItemTagDao.class).clone();
        contentItemTagDaoConfig.initIdentityScope(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        imageTagDaoConfig = daoConfigMap.get(ImageTagDao.class).clone();
        imageTagDaoConfig.initIdentityScope(type);

        genreDaoConfig = daoConfigMap.get(GenreDao.class).clone();
        genreDaoConfig.initIdentityScope(type);

        artistCategoryDaoConfig = daoConfigMap.get(ArtistCategoryDao.class).clone();
        artistCategoryDaoConfig.initIdentityScope(type);

        artistGroupingDaoConfig = daoConfigMap.get(ArtistGroupingDao.class).clone();
        artistGroupingDaoConfig.initIdentityScope(type);

        artistDaoConfig = daoConfigMap.get(ArtistDao.class).clone();
        artistDaoConfig.initIdentityScope(type);

        artistCategoryAssignmentDaoConfig = daoConfigMap.get(ArtistCategoryAssignmentDao.class).clone();
        artistCategoryAssignmentDaoConfig.initIdentityScope(type);

        artistContentDaoConfig = daoConfigMap.get(ArtistContentDao.class).clone();
        artistContentDaoConfig.initIdentityScope(type);

        artistTagDaoConfig = daoConfigMap.get(ArtistTagDao.class).clone();
        artistTagDaoConfig.initIdentityScope(type);

        organiserCategoryDaoConfig = daoConfigMap.get(OrganiserCategoryDao.class).clone();
        organiserCategoryDaoConfig.initIdentityScope(type);

        organiserGroupingDaoConfig = daoConfigMap.get(OrganiserGroupingDao.class).clone();
        organiserGroupingDaoConfig.initIdentityScope(type);

        organiserDaoConfig = daoConfigMap.get(OrganiserDao.class).clone();
        organiserDaoConfig.initIdentityScope(type);

        organiserCategoryAssignmentDaoConfig = daoConfigMap.get(OrganiserCategoryAssignmentDao.class).clone();
        organiserCategoryAssignmentDaoConfig.initIdentityScope(type);

        organiserContentDaoConfig = daoConfigMap.get(OrganiserContentDao.class).clone();
        organiserContentDaoConfig.initIdentityScope(type);

        organiserTagDaoConfig = daoConfigMap.get(OrganiserTagDao.class).clone();
        organiserTagDaoConfig.initIdentityScope(type);

        attractionCategoryDaoConfig = daoConfigMap.get(AttractionCategoryDao.class).clone();
        attractionCategoryDaoConfig.initIdentityScope(type);

        attractionGroupingDaoConfig = daoConfigMap.get(AttractionGroupingDao.class).clone();
        attractionGroupingDaoConfig.initIdentityScope(type);

        attractionDaoConfig = daoConfigMap.get(AttractionDao.class).clone();
        attractionDaoConfig.initIdentityScope(type);

        attractionCategoryAssignmentDaoConfig = daoConfigMap.get(AttractionCategoryAssignmentDao.class).clone();
        attractionCategoryAssignmentDaoConfig.initIdentityScope(type);

        attractionContentDaoConfig = daoConfigMap.get(AttractionContentDao.class).clone();
        attractionContentDaoConfig.initIdentityScope(type);

        attractionTagDaoConfig = daoConfigMap.get(AttractionTagDao.class).clone();
        attractionTagDaoConfig.initIdentityScope(type);

        eventCategoryDaoConfig = daoConfigMap.get(EventCategoryDao.class).clone();
        eventCategoryDaoConfig.initIdentityScope(type);

        eventGroupingDaoConfig = daoConfigMap.get(EventGroupingDao.class).clone();
        eventGroupingDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        eventCategoryAssignmentDaoConfig = daoConfigMap.get(EventCategoryAssignmentDao.class).clone();
        eventCategoryAssignmentDaoConfig.initIdentityScope(type);

        eventContentDaoConfig = daoConfigMap.get(EventContentDao.class).clone();
        eventContentDaoConfig.initIdentityScope(type);

        eventTagDaoConfig = daoConfigMap.get(EventTagDao.class).clone();
        eventTagDaoConfig.initIdentityScope(type);

        storyCategoryDaoConfig = daoConfigMap.get(StoryCategoryDao.class).clone();
        storyCategoryDaoConfig.initIdentityScope(type);

        storyGroupingDaoConfig = daoConfigMap.get(StoryGroupingDao.class).clone();
        storyGroupingDaoConfig.initIdentityScope(type);

        storyDaoConfig = daoConfigMap.get(StoryDao.class).clone();
        storyDaoConfig.initIdentityScope(type);

        storyCategoryAssignmentDaoConfig = daoConfigMap.get(StoryCategoryAssignmentDao.class).clone();
        storyCategoryAssignmentDaoConfig.initIdentityScope(type);

        storyContentDaoConfig = daoConfigMap.get(StoryContentDao.class).clone();
        storyContentDaoConfig.initIdentityScope(type);

        storyTagDaoConfig = daoConfigMap.get(StoryTagDao.class).clone();
        storyTagDaoConfig.initIdentityScope(type);

        venueDaoConfig = daoConfigMap.get(VenueDao.class).clone();
        venueDaoConfig.initIdentityScope(type);

        venueTagDaoConfig = daoConfigMap.get(VenueTagDao.class).clone();
        venueTagDaoConfig.initIdentityScope(type);

        scheduleDayDaoConfig = daoConfigMap.get(ScheduleDayDao.class).clone();
        scheduleDayDaoConfig.initIdentityScope(type);

        sessionCategoryDaoConfig = daoConfigMap.get(SessionCategoryDao.class).clone();
        sessionCategoryDaoConfig.initIdentityScope(type);

        sessionGroupingDaoConfig = daoConfigMap.get(SessionGroupingDao.class).clone();
        sessionGroupingDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        sessionCategoryAssignmentDaoConfig = daoConfigMap.get(SessionCategoryAssignmentDao.class).clone();
        sessionCategoryAssignmentDaoConfig.initIdentityScope(type);

        sessionTagDaoConfig = daoConfigMap.get(SessionTagDao.class).clone();
        sessionTagDaoConfig.initIdentityScope(type);

        artistSessionDaoConfig = daoConfigMap.get(ArtistSessionDao.class).clone();
        artistSessionDaoConfig.initIdentityScope(type);

        infoPageDaoConfig = daoConfigMap.get(InfoPageDao.class).clone();
        infoPageDaoConfig.initIdentityScope(type);

        infoPageTagDaoConfig = daoConfigMap.get(InfoPageTagDao.class).clone();
        infoPageTagDaoConfig.initIdentityScope(type);

        assetDaoConfig = daoConfigMap.get(AssetDao.class).clone();
        assetDaoConfig.initIdentityScope(type);

        configurationItemDaoConfig = daoConfigMap.get(ConfigurationItemDao.class).clone();
        configurationItemDaoConfig.initIdentityScope(type);

        surveyDaoConfig = daoConfigMap.get(SurveyDao.class).clone();
        surveyDaoConfig.initIdentityScope(type);

        surveyQuestionDaoConfig = daoConfigMap.get(SurveyQuestionDao.class).clone();
        surveyQuestionDaoConfig.initIdentityScope(type);

        surveyQuestionOptionDaoConfig = daoConfigMap.get(SurveyQuestionOptionDao.class).clone();
        surveyQuestionOptionDaoConfig.initIdentityScope(type);

        // As in every pair above, the clone comes before initIdentityScope, so the scope is set on
        // the copy that the field keeps.
        searchResultDaoConfig = daoConfigMap.get(SearchResultDao.class).clone();
        searchResultDaoConfig.initIdentityScope(type);

        // Every config is ready before any DAO is built, since each DAO constructor takes its
        // config. Passing this lets a DAO give the session to entities it attaches, as CountryDao
        // and ContentItemTagDao do in attachEntity.
        countryDao = new CountryDao(countryDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        locationTagDao = new LocationTagDao(locationTagDaoConfig, this);
        mapDao = new MapDao(mapDaoConfig, this);
        mapTagDao = new MapTagDao(mapTagDaoConfig, this);
        mapRegionDao = new MapRegionDao(mapRegionDaoConfig, this);
        mapMarkerSetDao = new MapMarkerSetDao(mapMarkerSetDaoConfig, this);
        mapMarkerDao = new MapMarkerDao(mapMarkerDaoConfig, this);
        contentItemDao = new ContentItemDao(contentItemDaoConfig, this);
        contentItemTagDao = new ContentItemTagDao(contentItemTagDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        imageTagDao = new ImageTagDao(imageTagDaoConfig, this);
        genreDao = new GenreDao(genreDaoConfig, this);
        artistCategoryDao = new ArtistCategoryDao(artistCategoryDaoConfig, this);
        artistGroupingDao = new ArtistGroupingDao(artistGroupingDaoConfig, this);
        artistDao = new ArtistDao(artistDaoConfig, this);
        artistCategoryAssignmentDao = new ArtistCategoryAssignmentDao(artistCategoryAssignmentDaoConfig, this);
        artistContentDao = new ArtistContentDao(artistContentDaoConfig, this);
        artistTagDao = new ArtistTagDao(artistTagDaoConfig, this);
        organiserCategoryDao = new OrganiserCategoryDao(organiserCategoryDaoConfig, this);
        organiserGroupingDao = new OrganiserGroupingDao(organiserGroupingDaoConfig, this);
        organiserDao = new OrganiserDao(organiserDaoConfig, this);
        organiserCategoryAssignmentDao = new OrganiserCategoryAssignmentDao(organiserCategoryAssignmentDaoConfig, this);
        organiserContentDao = new OrganiserContentDao(organiserContentDaoConfig, this);
        organiserTagDao = new OrganiserTagDao(organiserTagDaoConfig, this);
        attractionCategoryDao = new AttractionCategoryDao(attractionCategoryDaoConfig, this);
        attractionGroupingDao = new AttractionGroupingDao(attractionGroupingDaoConfig, this);
        attractionDao = new AttractionDao(attractionDaoConfig, this);
        attractionCategoryAssignmentDao = new AttractionCategoryAssignmentDao(attractionCategoryAssignmentDaoConfig, this);
        attractionContentDao = new AttractionContentDao(attractionContentDaoConfig, this);
        attractionTagDao = new AttractionTagDao(attractionTagDaoConfig, this);
        eventCategoryDao = new EventCategoryDao(eventCategoryDaoConfig, this);
        eventGroupingDao = new EventGroupingDao(eventGroupingDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        eventCategoryAssignmentDao = new EventCategoryAssignmentDao(eventCategoryAssignmentDaoConfig, this);
        eventContentDao = new EventContentDao(eventContentDaoConfig, this);
        eventTagDao = new EventTagDao(eventTagDaoConfig, this);
        storyCategoryDao = new StoryCategoryDao(storyCategoryDaoConfig, this);
        storyGroupingDao = new StoryGroupingDao(storyGroupingDaoConfig, this);
        storyDao = new StoryDao(storyDaoConfig, this);
        storyCategoryAssignmentDao = new StoryCategoryAssignmentDao(storyCategoryAssignmentDaoConfig, this);
        storyContentDao = new StoryContentDao(storyContentDaoConfig, this);
        storyTagDao = new StoryTagDao(storyTagDaoConfig, this);
        venueDao = new VenueDao(venueDaoConfig, this);
        venueTagDao = new VenueTagDao(venueTagDaoConfig, this);
        scheduleDayDao = new ScheduleDayDao(scheduleDayDaoConfig, this);
        sessionCategoryDao = new SessionCategoryDao(sessionCategoryDaoConfig, this);
        sessionGroupingDao = new SessionGroupingDao(sessionGroupingDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        sessionCategoryAssignmentDao = new SessionCategoryAssignmentDao(sessionCategoryAssignmentDaoConfig, this);
        sessionTagDao = new SessionTagDao(sessionTagDaoConfig, this);
        artistSessionDao = new ArtistSessionDao(artistSessionDaoConfig, this);
        infoPageDao = new InfoPageDao(infoPageDaoConfig, this);
        infoPageTagDao = new InfoPageTagDao(infoPageTagDaoConfig, this);
        assetDao = new AssetDao(assetDaoConfig, this);
        configurationItemDao = new ConfigurationItemDao(configurationItemDaoConfig, this);
        surveyDao = new SurveyDao(surveyDaoConfig, this);
        surveyQuestionDao = new SurveyQuestionDao(surveyQuestionDaoConfig, this);
        surveyQuestionOptionDao = new SurveyQuestionOptionDao(surveyQuestionOptionDaoConfig, this);
        searchResultDao = new SearchResultDao(searchResultDaoConfig, this);

        // Registration maps each entity class to its DAO, so that session-level calls such as
        // insert(entity) or load(Country.class, id) find a DAO for that class. It runs after
        // construction because it needs the finished DAO objects.
        registerDao(Country.class, countryDao);
        registerDao(City.class, cityDao);
        registerDao(Address.class, addressDao);
        registerDao(Location.class, locationDao);
        registerDao(LocationTag.class, locationTagDao);
        // Map.class here is the imported entity class rather than java.util.Map, so model.Map
        // objects are routed to mapDao.
        registerDao(Map.class, mapDao);
        registerDao(MapTag.class, mapTagDao);
        registerDao(MapRegion.class, mapRegionDao);
        registerDao(MapMarkerSet.class, mapMarkerSetDao);
        registerDao(MapMarker.class, mapMarkerDao);
        registerDao(ContentItem.class, contentItemDao);
        // With a Void key there is nothing for key-based session loads to match on this class; tag
        // rows are fetched through ContentItemTagDao's own query method.
        registerDao(ContentItemTag.class, contentItemTagDao);
        registerDao(Image.class, imageDao);
        registerDao(ImageTag.class, imageTagDao);
        registerDao(Genre.class, genreDao);
        registerDao(ArtistCategory.class, artistCategoryDao);
        registerDao(ArtistGrouping.class, artistGroupingDao);
        registerDao(Artist.class, artistDao);
        registerDao(ArtistCategoryAssignment.class, artistCategoryAssignmentDao);
        registerDao(ArtistContent.class, artistContentDao);
        registerDao(ArtistTag.class, artistTagDao);
        registerDao(OrganiserCategory.class, organiserCategoryDao);
        registerDao(OrganiserGrouping.class, organiserGroupingDao);
        registerDao(Organiser.class, organiserDao);
        registerDao(OrganiserCategoryAssignment.class, organiserCategoryAssignmentDao);
        registerDao(OrganiserContent.class, organiserContentDao);
        registerDao(OrganiserTag.class, organiserTagDao);
        registerDao(AttractionCategory.class, attractionCategoryDao);
        registerDao(AttractionGrouping.class, attractionGroupingDao);
        registerDao(Attraction.class, attractionDao);
        registerDao(AttractionCategoryAssignment.class, attractionCategoryAssignmentDao);
        registerDao(AttractionContent.class, attractionContentDao);
        registerDao(AttractionTag.class, attractionTagDao);
        registerDao(EventCategory.class, eventCategoryDao);
        registerDao(EventGrouping.class, eventGroupingDao);
        registerDao(Event.class, eventDao);
        registerDao(EventCategoryAssignment.class, eventCategoryAssignmentDao);
        registerDao(EventContent.class, eventContentDao);
        registerDao(EventTag.class, eventTagDao);
        registerDao(StoryCategory.class, storyCategoryDao);
        registerDao(StoryGrouping.class, storyGroupingDao);
        registerDao(Story.class, storyDao);
        registerDao(StoryCategoryAssignment.class, storyCategoryAssignmentDao);
        registerDao(StoryContent.class, storyContentDao);
        registerDao(StoryTag.class, storyTagDao);
        registerDao(Venue.class, venueDao);
        registerDao(VenueTag.class, venueTagDao);
        registerDao(ScheduleDay.class, scheduleDayDao);
        registerDao(SessionCategory.class, sessionCategoryDao);
        registerDao(SessionGrouping.class, sessionGroupingDao);
        registerDao(Session.class, sessionDao);
        registerDao(SessionCategoryAssignment.class, sessionCategoryAssignmentDao);
        registerDao(SessionTag.class, sessionTagDao);
        registerDao(ArtistSession.class, artistSessionDao);
        registerDao(InfoPage.class, infoPageDao);
        registerDao(InfoPageTag.class, infoPageTagDao);
        registerDao(Asset.class, assetDao);
        registerDao(ConfigurationItem.class, configurationItemDao);
        registerDao(Survey.class, surveyDao);
        registerDao(SurveyQuestion.class, surveyQuestionDao);
        registerDao(SurveyQuestionOption.class, surveyQuestionOptionDao);
        registerDao(SearchResult.class, searchResultDao);
    }
    
    /**
     * Empties each config's identity scope in turn, dropping the entities this session has cached.
     * Objects that callers already hold are left as they are, but the next load of the same key
     * builds a fresh instance from the database. Example: with caching on, loading Country 5 twice
     * returns one object, and after clear a third load returns a new one.
     */
    public void clear() {
        countryDaoConfig.getIdentityScope().clear();
        cityDaoConfig.getIdentityScope().clear();
        addressDaoConfig.getIdentityScope().clear();
        locationDaoConfig.getIdentityScope().clear();
        locationTagDaoConfig.getIdentityScope().clear();
        mapDaoConfig.getIdentityScope().clear();
        mapTagDaoConfig.getIdentityScope().clear();
        mapRegionDaoConfig.getIdentityScope().clear();
        mapMarkerSetDaoConfig.getIdentityScope().clear();
        mapMarkerDaoConfig.getIdentityScope().clear();
        contentItemDaoConfig.getIdentityScope().clear();
        contentItemTagDaoConfig.getIdentityScope().clear();
        imageDaoConfig.getIdentityScope().clear();
        imageTagDaoConfig.getIdentityScope().clear();
        genreDaoConfig.getIdentityScope().clear();
        artistCategoryDaoConfig.getIdentityScope().clear();
        artistGroupingDaoConfig.getIdentityScope().clear();
        artistDaoConfig.getIdentityScope().clear();
        artistCategoryAssignmentDaoConfig.getIdentityScope().clear();
        artistContentDaoConfig.getIdentityScope().clear();
        artistTagDaoConfig.getIdentityScope().clear();
        organiserCategoryDaoConfig.getIdentityScope().clear();
        organiserGroupingDaoConfig.getIdentityScope().clear();
        organiserDaoConfig.getIdentityScope().clear();
        organiserCategoryAssignmentDaoConfig.getIdentityScope().clear();
        organiserContentDaoConfig.getIdentityScope().clear();
        organiserTagDaoConfig.getIdentityScope().clear();
        attractionCategoryDaoConfig.getIdentityScope().clear();
        attractionGroupingDaoConfig.getIdentityScope().clear();
        attractionDaoConfig.getIdentityScope().clear();
        attractionCategoryAssignmentDaoConfig.getIdentityScope().clear();
        attractionContentDaoConfig.getIdentityScope().clear();
        attractionTagDaoConfig.getIdentityScope().clear();
        eventCategoryDaoConfig.getIdentityScope().clear();
        eventGroupingDaoConfig.getIdentityScope().clear();
        eventDaoConfig.getIdentityScope().clear();
        eventCategoryAssignmentDaoConfig.getIdentityScope().clear();
        eventContentDaoConfig.getIdentityScope().clear();
        eventTagDaoConfig.getIdentityScope().clear();
        storyCategoryDaoConfig.getIdentityScope().clear();
        storyGroupingDaoConfig.getIdentityScope().clear();
        storyDaoConfig.getIdentityScope().clear();
        storyCategoryAssignmentDaoConfig.getIdentityScope().clear();
        storyContentDaoConfig.getIdentityScope().clear();
        storyTagDaoConfig.getIdentityScope().clear();
        venueDaoConfig.getIdentityScope().clear();
        venueTagDaoConfig.getIdentityScope().clear();
        scheduleDayDaoConfig.getIdentityScope().clear();
        sessionCategoryDaoConfig.getIdentityScope().clear();
        sessionGroupingDaoConfig.getIdentityScope().clear();
        sessionDaoConfig.getIdentityScope().clear();
        sessionCategoryAssignmentDaoConfig.getIdentityScope().clear();
        sessionTagDaoConfig.getIdentityScope().clear();
        artistSessionDaoConfig.getIdentityScope().clear();
        infoPageDaoConfig.getIdentityScope().clear();
        infoPageTagDaoConfig.getIdentityScope().clear();
        assetDaoConfig.getIdentityScope().clear();
        configurationItemDaoConfig.getIdentityScope().clear();
        surveyDaoConfig.getIdentityScope().clear();
        surveyQuestionDaoConfig.getIdentityScope().clear();
        surveyQuestionOptionDaoConfig.getIdentityScope().clear();
        // This list must name every config field; a config left out would keep its cached entities
        // after clear returns.
        searchResultDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO field set in the constructor; nothing is created lazily here.
     */
    public CountryDao getCountryDao() {
        // CountryDao writes the SQLite row id back into a Country after insert, so a Country
        // inserted through this DAO has its id set once insert returns.
        return countryDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public LocationTagDao getLocationTagDao() {
        return locationTagDao;
    }

    public MapDao getMapDao() {
        return mapDao;
    }

    public MapTagDao getMapTagDao() {
        return mapTagDao;
    }

    public MapRegionDao getMapRegionDao() {
        return mapRegionDao;
    }

    public MapMarkerSetDao getMapMarkerSetDao() {
        return mapMarkerSetDao;
    }

    public MapMarkerDao getMapMarkerDao() {
        return mapMarkerDao;
    }

    public ContentItemDao getContentItemDao() {
        return contentItemDao;
    }

    public ContentItemTagDao getContentItemTagDao() {
        // The returned DAO also offers _queryContentItem_Tags, which looks up tags by their
        // ENTITY_ID value.
        return contentItemTagDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public ImageTagDao getImageTagDao() {
        return imageTagDao;
    }

    public GenreDao getGenreDao() {
        return genreDao;
    }

    public ArtistCategoryDao getArtistCategoryDao() {
        return artistCategoryDao;
    }

    public ArtistGroupingDao getArtistGroupingDao() {
        return artistGroupingDao;
    }

    public ArtistDao getArtistDao() {
        return artistDao;
    }

    public ArtistCategoryAssignmentDao getArtistCategoryAssignmentDao() {
        return artistCategoryAssignmentDao;
    }

    public ArtistContentDao getArtistContentDao() {
        return artistContentDao;
    }

    public ArtistTagDao getArtistTagDao() {
        return artistTagDao;
    }

    public OrganiserCategoryDao getOrganiserCategoryDao() {
        return organiserCategoryDao;
    }

    public OrganiserGroupingDao getOrganiserGroupingDao() {
        return organiserGroupingDao;
    }

    public OrganiserDao getOrganiserDao() {
        return organiserDao;
    }

    public OrganiserCategoryAssignmentDao getOrganiserCategoryAssignmentDao() {
        return organiserCategoryAssignmentDao;
    }

    public OrganiserContentDao getOrganiserContentDao() {
        return organiserContentDao;
    }

    public OrganiserTagDao getOrganiserTagDao() {
        return organiserTagDao;
    }

    public AttractionCategoryDao getAttractionCategoryDao() {
        return attractionCategoryDao;
    }

    public AttractionGroupingDao getAttractionGroupingDao() {
        return attractionGroupingDao;
    }

    public AttractionDao getAttractionDao() {
        return attractionDao;
    }

    public AttractionCategoryAssignmentDao getAttractionCategoryAssignmentDao() {
        return attractionCategoryAssignmentDao;
    }

    public AttractionContentDao getAttractionContentDao() {
        return attractionContentDao;
    }

    public AttractionTagDao getAttractionTagDao() {
        return attractionTagDao;
    }

    public EventCategoryDao getEventCategoryDao() {
        return eventCategoryDao;
    }

    public EventGroupingDao getEventGroupingDao() {
        return eventGroupingDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public EventCategoryAssignmentDao getEventCategoryAssignmentDao() {
        return eventCategoryAssignmentDao;
    }

    public EventContentDao getEventContentDao() {
        return eventContentDao;
    }

    public EventTagDao getEventTagDao() {
        return eventTagDao;
    }

    public StoryCategoryDao getStoryCategoryDao() {
        return storyCategoryDao;
    }

    public StoryGroupingDao getStoryGroupingDao() {
        return storyGroupingDao;
    }

    public StoryDao getStoryDao() {
        return storyDao;
    }

    public StoryCategoryAssignmentDao getStoryCategoryAssignmentDao() {
        return storyCategoryAssignmentDao;
    }

    public StoryContentDao getStoryContentDao() {
        return storyContentDao;
    }

    public StoryTagDao getStoryTagDao() {
        return storyTagDao;
    }

    public VenueDao getVenueDao() {
        return venueDao;
    }

    public VenueTagDao getVenueTagDao() {
        return venueTagDao;
    }

    public ScheduleDayDao getScheduleDayDao() {
        return scheduleDayDao;
    }

    public SessionCategoryDao getSessionCategoryDao() {
        return sessionCategoryDao;
    }

    public SessionGroupingDao getSessionGroupingDao() {
        return sessionGroupingDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public SessionCategoryAssignmentDao getSessionCategoryAssignmentDao() {
        return sessionCategoryAssignmentDao;
    }

    public SessionTagDao getSessionTagDao() {
        return sessionTagDao;
    }

    public ArtistSessionDao getArtistSessionDao() {
        return artistSessionDao;
    }

    public InfoPageDao getInfoPageDao() {
        return infoPageDao;
    }

    public InfoPageTagDao getInfoPageTagDao() {
        return infoPageTagDao;
    }

    public AssetDao getAssetDao() {
        return assetDao;
    }

    public SurveyDao getSurveyDao() {
        return surveyDao;
    }

    public SurveyQuestionDao getSurveyQuestionDao() {
        return surveyQuestionDao;
    }

    public SurveyQuestionOptionDao getSurveyQuestionOptionDao() {
        return surveyQuestionOptionDao;
    }

    /**
     * As with the other getters, callers on any thread get the same DAO instance, which shares
     * this session's identity scope.
     */
    public SearchResultDao getSearchResultDao() {
        return searchResultDao;
    }

}
