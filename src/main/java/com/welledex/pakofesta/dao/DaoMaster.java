/*
 * Manages the SQLite schema for the generated DAO classes. The two static methods create or drop
 * every entity table by delegating to each DAO's own createTable or dropTable. The nested helpers
 * plug those methods into Android's SQLiteOpenHelper lifecycle: a fresh database gets all tables,
 * and DevOpenHelper rebuilds them on a version change. The constructor registers the same DAO
 * classes, in the same order, with AbstractDaoMaster, and each newSession call hands that registry
 * and the database to a new DaoSession. Adding a DAO means adding it to all three lists so that
 * creation, dropping and session access stay in step.
 */
package com.welledex.pakofesta.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
*/ public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to SQLiteOpenHelper; raising it makes Android call
     * onUpgrade on any existing database whose stored version is lower, which with DevOpenHelper
     * empties every table.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created one by one in list order; with ifNotExists false, the first table
        // that already exists makes execSQL throw, so callers working on a possibly populated
        // database should pass true.
        CountryDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        AddressDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        LocationTagDao.createTable(db, ifNotExists);
        MapDao.createTable(db, ifNotExists);
        MapTagDao.createTable(db, ifNotExists);
        MapRegionDao.createTable(db, ifNotExists);
        MapMarkerSetDao.createTable(db, ifNotExists);
        MapMarkerDao.createTable(db, ifNotExists);
        ContentItemDao.createTable(db, ifNotExists);
        ContentItemTagDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        ImageTagDao.createTable(db, ifNotExists);
        GenreDao.createTable(db, ifNotExists);
        ArtistCategoryDao.createTable(db, ifNotExists);
        ArtistGroupingDao.createTable(db, ifNotExists);
        ArtistDao.createTable(db, ifNotExists);
        ArtistCategoryAssignmentDao.createTable(db, ifNotExists);
        ArtistContentDao.createTable(db, ifNotExists);
        ArtistTagDao.createTable(db, ifNotExists);
        OrganiserCategoryDao.createTable(db, ifNotExists);
        OrganiserGroupingDao.createTable(db, ifNotExists);
        OrganiserDao.createTable(db, ifNotExists);
        OrganiserCategoryAssignmentDao.createTable(db, ifNotExists);
        OrganiserContentDao.createTable(db, ifNotExists);
        OrganiserTagDao.createTable(db, ifNotExists);
        AttractionCategoryDao.createTable(db, ifNotExists);
        AttractionGroupingDao.createTable(db, ifNotExists);
        AttractionDao.createTable(db, ifNotExists);
        AttractionCategoryAssignmentDao.createTable(db, ifNotExists);
        AttractionContentDao.createTable(db, ifNotExists);
        AttractionTagDao.createTable(db, ifNotExists);
        EventCategoryDao.createTable(db, ifNotExists);
        EventGroupingDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        EventCategoryAssignmentDao.createTable(db, ifNotExists);
        EventContentDao.createTable(db, ifNotExists);
        EventTagDao.createTable(db, ifNotExists);
        StoryCategoryDao.createTable(db, ifNotExists);
        StoryGroupingDao.createTable(db, ifNotExists);
        StoryDao.createTable(db, ifNotExists);
        StoryCategoryAssignmentDao.createTable(db, ifNotExists);
        StoryContentDao.createTable(db, ifNotExists);
        StoryTagDao.createTable(db, ifNotExists);
        VenueDao.createTable(db, ifNotExists);
        VenueTagDao.createTable(db, ifNotExists);
        ScheduleDayDao.createTable(db, ifNotExists);
        SessionCategoryDao.createTable(db, ifNotExists);
        SessionGroupingDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        SessionCategoryAssignmentDao.createTable(db, ifNotExists);
        SessionTagDao.createTable(db, ifNotExists);
        ArtistSessionDao.createTable(db, ifNotExists);
        InfoPageDao.createTable(db, ifNotExists);
        InfoPageTagDao.createTable(db, ifNotExists);
        AssetDao.createTable(db, ifNotExists);
        ConfigurationItemDao.createTable(db, ifNotExists);
        SurveyDao.createTable(db, ifNotExists);
        SurveyQuestionDao.createTable(db, ifNotExists);
        SurveyQuestionOptionDao.createTable(db, ifNotExists);
        SearchResultDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Passing ifExists true tolerates tables that were never created, such as a table that is
        // new in this schema version and absent from an older database being upgraded.
        CountryDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        AddressDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        LocationTagDao.dropTable(db, ifExists);
        MapDao.dropTable(db, ifExists);
        MapTagDao.dropTable(db, ifExists);
        MapRegionDao.dropTable(db, ifExists);
        MapMarkerSetDao.dropTable(db, ifExists);
        MapMarkerDao.dropTable(db, ifExists);
        ContentItemDao.dropTable(db, ifExists);
        ContentItemTagDao.dropTable(db, ifExists);
        ImageDao.dropTable(db, ifExists);
        ImageTagDao.dropTable(db, ifExists);
        GenreDao.dropTable(db, ifExists);
        ArtistCategoryDao.dropTable(db, ifExists);
        ArtistGroupingDao.dropTable(db, ifExists);
        ArtistDao.dropTable(db, ifExists);
        ArtistCategoryAssignmentDao.dropTable(db, ifExists);
        ArtistContentDao.dropTable(db, ifExists);
        ArtistTagDao.dropTable(db, ifExists);
        OrganiserCategoryDao.dropTable(db, ifExists);
        OrganiserGroupingDao.dropTable(db, ifExists);
        OrganiserDao.dropTable(db, ifExists);
        OrganiserCategoryAssignmentDao.dropTable(db, ifExists);
        OrganiserContentDao.dropTable(db, ifExists);
        OrganiserTagDao.dropTable(db, ifExists);
        AttractionCategoryDao.dropTable(db, ifExists);
        AttractionGroupingDao.dropTable(db, ifExists);
        AttractionDao.dropTable(db, ifExists);
        AttractionCategoryAssignmentDao.dropTable(db, ifExists);
        AttractionContentDao.dropTable(db, ifExists);
        AttractionTagDao.dropTable(db, ifExists);
        EventCategoryDao.dropTable(db, ifExists);
        EventGroupingDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        EventCategoryAssignmentDao.dropTable(db, ifExists);
        EventContentDao.dropTable(db, ifExists);
        EventTagDao.dropTable(db, ifExists);
        StoryCategoryDao.dropTable(db, ifExists);
        StoryGroupingDao.dropTable(db, ifExists);
        StoryDao.dropTable(db, ifExists);
        StoryCategoryAssignmentDao.dropTable(db, ifExists);
        StoryContentDao.dropTable(db, ifExists);
        StoryTagDao.dropTable(db, ifExists);
        VenueDao.dropTable(db, ifExists);
        VenueTagDao.dropTable(db, ifExists);
        ScheduleDayDao.dropTable(db, ifExists);
        SessionCategoryDao.dropTable(db, ifExists);
        SessionGroupingDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        SessionCategoryAssignmentDao.dropTable(db, ifExists);
        SessionTagDao.dropTable(db, ifExists);
        ArtistSessionDao.dropTable(db, ifExists);
        InfoPageDao.dropTable(db, ifExists);
        InfoPageTagDao.dropTable(db, ifExists);
        AssetDao.dropTable(db, ifExists);
        ConfigurationItemDao.dropTable(db, ifExists);
        SurveyDao.dropTable(db, ifExists);
        SurveyQuestionDao.dropTable(db, ifExists);
        SurveyQuestionOptionDao.dropTable(db, ifExists);
        SearchResultDao.dropTable(db, ifExists);
    }

    /**
     * Implements only onCreate, so subclasses must still supply onUpgrade, which SQLiteOpenHelper
     * leaves abstract; this is what DevOpenHelper does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Android stores this version in the database file and compares it on open to decide
            // between onCreate, onUpgrade or neither.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a database with no stored version, so no tables exist yet and
            // the plain CREATE TABLE form is expected to succeed.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The oldVersion and newVersion values are only logged; any version change, for
            // example 4 to 5, takes the same path.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping with IF EXISTS before calling onCreate rebuilds every table from scratch,
            // so all stored rows are lost and must be loaded again afterwards.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // The base class keeps db and the version for later sessions; each registerDaoClass call
        // then adds a DaoConfig for one DAO to daoConfigMap, and newSession can serve only DAOs
        // registered here.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CountryDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(AddressDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(LocationTagDao.class);
        registerDaoClass(MapDao.class);
        registerDaoClass(MapTagDao.class);
        registerDaoClass(MapRegionDao.class);
        registerDaoClass(MapMarkerSetDao.class);
        registerDaoClass(MapMarkerDao.class);
        registerDaoClass(ContentItemDao.class);
        registerDaoClass(ContentItemTagDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(ImageTagDao.class);
        registerDaoClass(GenreDao.class);
        registerDaoClass(ArtistCategoryDao.class);
        registerDaoClass(ArtistGroupingDao.class);
        registerDaoClass(ArtistDao.class);
        registerDaoClass(ArtistCategoryAssignmentDao.class);
        registerDaoClass(ArtistContentDao.class);
        registerDaoClass(ArtistTagDao.class);
        registerDaoClass(OrganiserCategoryDao.class);
        registerDaoClass(OrganiserGroupingDao.class);
        registerDaoClass(OrganiserDao.class);
        registerDaoClass(OrganiserCategoryAssignmentDao.class);
        registerDaoClass(OrganiserContentDao.class);
        registerDaoClass(OrganiserTagDao.class);
        registerDaoClass(AttractionCategoryDao.class);
        registerDaoClass(AttractionGroupingDao.class);
        registerDaoClass(AttractionDao.class);
        registerDaoClass(AttractionCategoryAssignmentDao.class);
        registerDaoClass(AttractionContentDao.class);
        registerDaoClass(AttractionTagDao.class);
        registerDaoClass(EventCategoryDao.class);
        registerDaoClass(EventGroupingDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(EventCategoryAssignmentDao.class);
        registerDaoClass(EventContentDao.class);
        registerDaoClass(EventTagDao.class);
        registerDaoClass(StoryCategoryDao.class);
        registerDaoClass(StoryGroupingDao.class);
        registerDaoClass(StoryDao.class);
        registerDaoClass(StoryCategoryAssignmentDao.class);
        registerDaoClass(StoryContentDao.class);
        registerDaoClass(StoryTagDao.class);
        registerDaoClass(VenueDao.class);
        registerDaoClass(VenueTagDao.class);
        registerDaoClass(ScheduleDayDao.class);
        registerDaoClass(SessionCategoryDao.class);
        registerDaoClass(SessionGroupingDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(SessionCategoryAssignmentDao.class);
        registerDaoClass(SessionTagDao.class);
        registerDaoClass(ArtistSessionDao.class);
        registerDaoClass(InfoPageDao.class);
        registerDaoClass(InfoPageTagDao.class);
        registerDaoClass(AssetDao.class);
        registerDaoClass(ConfigurationItemDao.class);
        registerDaoClass(SurveyDao.class);
        registerDaoClass(SurveyQuestionDao.class);
        registerDaoClass(SurveyQuestionOptionDao.class);
        registerDaoClass(SearchResultDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default Session identity scope makes repeated loads of the same key within one
        // session return the same cached object; each call builds a new DaoSession, so caches are
        // never shared between sessions.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the caching behaviour, for example IdentityScopeType.None to get
        // a fresh object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
