package com.welledex.pakofesta;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welledex.pakofesta.dao.DaoMaster;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.IOTool;
import com.welledex.util.JSONTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Manages the local data store.
 */
public class DataStoreManager {
    private static final String tag = "DataStoreManager";

    /**
     * The file name, within an application's private data storage directory, where the sqlite
     * database file will be placed.
     */
    private static final String databaseFileName ="data";

    /**
     * The subdirectory within the data directory where the assets will be placed.
     */
    private static final String assetsDirName ="assets";

    /**
     * The subdirectory within the data directory where map data will be placed.
     */
    private static final String mapsDirName ="maps";

    /**
     * The subdirectory within the data directory where assets will be placed during
     * the download stage of an update.
     */
    private static final String downloadsDirName ="downloads";

    /**
     * The file name, within an application's private data storage directory, where information
     * about the version and timestamp of the data set will be stored.
     */
    private static final String metadataFileName ="metadata.json";

    private SQLiteOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    //Cached metadata
    private int dataSetId = 0;
    /**
     * Zero means not yet loaded; the getters reread the metadata file while a value is 0.
     */
    private int dataSetTimestamp = 0;

    private InputStream getBundledData() {
        InputStream bundledDb;
        try {
            bundledDb = App.getContext().getAssets().open("data.sqlite");
        } catch (IOException e) {
            bundledDb = null;
            Log.i(tag, "No bundled database (or bundled database is inaccessible).", e);
        }
        return bundledDb;
    }

    private InputStream getBundledMetadata() {
        InputStream bundledMetadata;
        try {
            bundledMetadata = App.getContext().getAssets().open("metadata.json");
        } catch (IOException e) {
            bundledMetadata = null;
            Log.i(tag, "No bundled metadata (or bundled metadata is inaccessible).", e);
        }
        return bundledMetadata;
    }

    private ZipInputStream getBundledAssets() {
        ZipInputStream bundledAssets;
        try {
            // An expansion file, when named, takes precedence over an assets.zip inside the APK.
            if (App.getMainExpansionFileName() != null) {
                bundledAssets = new ZipInputStream(new BufferedInputStream(new FileInputStream(App.getExpansionFile(App.getMainExpansionFileName()))));
            } else {
                bundledAssets = new ZipInputStream(App.getContext().getAssets().open("assets.zip"));
            }
        } catch (IOException e) {
            bundledAssets = null;
            Log.i(tag, "No bundled assets (or bundled assets file is inaccessible).", e);
        }
        return bundledAssets;
    }

    private InputStream getLocalMetadata() {
        FileInputStream localMetadata;
        try {
            // openFileInput throws FileNotFoundException, an IOException, when the file is absent,
            // which maps to null.
            localMetadata = App.getContext().openFileInput(metadataFileName);
        } catch (IOException e) {
            localMetadata = null;
        }
        return localMetadata;
    }

    private boolean localDatabaseExists() {
        String[] existingDbs = App.getContext().databaseList();
        boolean found = false;
        for (String existingDb : existingDbs) {
            if (existingDb.equals(databaseFileName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Installs the bundled data only when database, metadata and assets can all be opened;
     * otherwise, or on a copy failure, wipes the store.
     */
    private void resetDatabase() {
        //Attempt to copy over the bundled database
        InputStream bundledDb = getBundledData();
        InputStream bundledMetadata = getBundledMetadata();
        ZipInputStream bundledAssets = getBundledAssets();
        if (bundledDb != null && bundledMetadata != null && bundledAssets != null) {
            Log.i(tag, "Copying bundled data set.");
            // Cleared so the getters reread the metadata about to be copied in.
            dataSetId = 0;
            dataSetTimestamp = 0;
            try {
                Context context = App.getContext();

                //Create a local database with empty tables, in order to set proper file permissions
                if (!localDatabaseExists()) {
                    FilePermsHelper permsHelper = new FilePermsHelper(App.getContext(), databaseFileName);
                    permsHelper.getReadableDatabase();
                    permsHelper.close();
                }

                //Copy over the data.sqlite file from assets, replacing local contents
                OutputStream localStream = new FileOutputStream(context.getDatabasePath(databaseFileName));
                try {
                    IOTool.copyData(bundledDb, localStream);
                    localStream.flush();
                } finally {
                    localStream.close();
                }

                //Save the bundled metadata too
                localStream = context.openFileOutput(metadataFileName, Context.MODE_PRIVATE);
                try {
                    IOTool.copyData(bundledMetadata, localStream);
                    localStream.flush();
                } finally {
                    localStream.close();
                }

                //Install the bundled assets
                IOTool.unzip(bundledAssets, getAssetsDirectory());
            } catch (IOException e) {
                //Do a reset without the bundled data
                Log.e(tag, "Unable to copy bundled database. Starting afresh.", e);
                // A partial copy leaves inconsistent files, so everything is removed and metadata
                // reset to zero.
                deleteDatabase();
            }

            Log.i(tag, "Bundled data set " + getDatasetTimestamp() + " installed successfully.");
            try{
                bundledDb.close();
                bundledMetadata.close();
                bundledAssets.close();
            } catch (Exception ignored) {}
        } else {
            //Close whichever bundled streams could be opened
            try{
                if (bundledDb != null) bundledDb.close();
            } catch (Exception ignored) {}
            try{
                if (bundledMetadata != null) bundledMetadata.close();
            } catch (Exception ignored) {}
            try{
                if (bundledAssets != null) bundledAssets.close();
            } catch (Exception ignored) {}
            Log.i(tag, "No bundled database found. Starting afresh.");
            deleteDatabase();
        }
    }

    /**
     * Writes metadata 0/0, so getDatasetTimestamp returns 0, which DataQueryTask treats as an
     * empty store.
     */
    private void deleteDatabase() {
        //Delete existing files completely. Any data downloaded by the application is removed.
        if (localDatabaseExists()) App.getContext().deleteDatabase(databaseFileName);
        try {
            IOTool.deleteRecursively(getAssetsDirectory());
        } catch (IOException e) {
            Log.e(tag, "Unable to remove local assets directory.", e);
        }
        updateMetadata(0, 0);
    }

    private SQLiteDatabase openDatabase() {
        if (helper == null) {
            //Attempt to load the local metadata now, before it's potentially overwritten in a reset
            InputStream localMetadata = getLocalMetadata();
            if (localMetadata == null) {
                Log.i(tag, "No local database found.");
                resetDatabase();
            } else {
                //Check whether the bundled data set is newer than the local one
                int localTimestamp = 0;
                try {
                    // Unreadable local metadata leaves 0, so any bundled set with a positive
                    // timestamp replaces it.
                    localTimestamp = JSONTool.parseJsonStream(localMetadata).getInt("ts");
                } catch (Exception ignored) {}
                try {
                    localMetadata.close();
                } catch (IOException ignored) {}
                InputStream bundledMetadata = getBundledMetadata();
                int bundledTimestamp = 0;
                if (bundledMetadata != null) {
                    try {
                        bundledTimestamp =
                                JSONTool.parseJsonStream(bundledMetadata).getInt("ts");
                    } catch (Exception ignored) {}
                    try {
                        bundledMetadata.close();
                    } catch (IOException ignored) {}
                }
                // Equal timestamps keep the local data.
                if (localTimestamp < bundledTimestamp) {
                    Log.i(tag, "Local data is older than bundled data.");
                    resetDatabase();
                }
            }

            //Load the metadata (which may have just been reset via resetDatabase()) and open the database
            loadMetadata();
            helper = new DaoMaster.DevOpenHelper(App.getContext(), databaseFileName, null);
        }
        // The helper is created once; later calls only fetch the writable database from it.
        return helper.getWritableDatabase();
    }

    /**
     * Gets the directory within the application's data directory where the assets are stored.
     * @return The directory.
     */
    public File getAssetsDirectory() {
        return App.getContext().getDir(assetsDirName, Context.MODE_PRIVATE);
    }

    /**
     * Gets a file representing one of the assets.
     * @param relativePath Path to the asset relative to the assets directory.
     * @return A file object (which may not point to a file that actually exists;
     * this must be checked separately).
     */
    public File getAssetFile(String relativePath) {
        // Canonical paths resolve ".." and symbolic links, so "../data" is rejected. Adding the
        // separator stops a sibling such as ".../assets2/f" passing a prefix test against
        // ".../assets".
        File assetsDir = getAssetsDirectory();
        File assetFile = new File(assetsDir, relativePath);
        try {
            String basePath = assetsDir.getCanonicalPath();
            String assetPath = assetFile.getCanonicalPath();
            if (!assetPath.equals(basePath) && !assetPath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Asset path is outside the assets directory: " + relativePath);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to resolve asset path: " + relativePath, e);
        }
        return assetFile;
    }

    /**
     * Gets the directory within the application's data directory where map data is stored.
     * @return The directory.
     */
    public File getMapDataDirectory() {
        return App.getContext().getDir(mapsDirName, Context.MODE_PRIVATE);
    }

    /**
     * Gets the directory within the application's data directory where assets which are being
     * downloaded are temporarily stored.
     * @return The directory.
     */
    public File getDownloadCacheDirectory() {
        return App.getContext().getDir(downloadsDirName, Context.MODE_PRIVATE);
    }

    /**
     * Initializes the local data store, if needed, which will thereafter be ready to be accessed
     * through a DaoSession instance. Data is copied from assets/data.sqlite, if available. Safe to
     * call from different threads as many times as required.
     * @return A session for reading and writing the local data store.
     */
    public synchronized DaoSession getDataAccessSession() {
        // Synchronized, so only one thread builds daoMaster.
        if (daoMaster == null) {
            //Wait until no expansion file downloads are required any more
            while (App.expansionDownloadsRequired()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {}
            }
            daoMaster = new DaoMaster(openDatabase());
        }
        if (daoSession == null) {
            // One shared session is cached and returned on every call.
            daoSession  = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * Gets a fresh session for reading and writing the local data store.
     * @return A session for reading and writing the local data store.
     */
    public DaoSession getNewDataAccessSession() {
        //Ensure that daoMaster has been set up
        getDataAccessSession();
        // A separate session from the shared one returned by getDataAccessSession.
        return daoMaster.newSession();
    }

    /**
     * Clears the local database and files, and reverts to any bundled database and assets.
     */
    public synchronized void resetStore() {
        // The open database is closed before its file is overwritten, and the next session opens
        // it again.
        if (daoMaster != null) daoMaster.getDatabase().close();
        helper = null;
        daoMaster = null;
        daoSession = null;
        resetDatabase();
    }

    /**
     * Clears the local database and files.
     */
    public synchronized void emptyStore() {
        if (daoMaster != null) daoMaster.getDatabase().close();
        helper = null;
        daoMaster = null;
        daoSession = null;
        deleteDatabase();
    }

    /**
     * Gets the ID of the current data set.
     * @return The data set ID.
     */
    public synchronized int getDatasetId() {
        // A true ID of 0 makes every call reread the metadata file.
        if (dataSetId == 0) loadMetadata();
        return dataSetId;
    }

    /**
     * Gets the UNIX timestamp of when the current data set was generated on the server.
     * @return The timestamp.
     */
    public synchronized int getDatasetTimestamp() {
        if (dataSetTimestamp == 0) loadMetadata();
        return dataSetTimestamp;
    }

    private void loadMetadata() {
        InputStream metadataStream;
        metadataStream = getLocalMetadata();
        if (metadataStream != null) {
            try {
                JSONObject metadata = JSONTool.parseJsonStream(metadataStream);
                // getInt throws on a missing key; the exception is swallowed, so a file with
                // "dsid" but no "ts" sets only the ID.
                dataSetId        = metadata.getInt("dsid");
                dataSetTimestamp = metadata.getInt("ts");
                //Inform the App class as soon as we know about the new data set.
                if (dataSetId > 0) App.setDataSetID(dataSetId);
            } catch (Exception e) {
            } finally {
                try {
                    metadataStream.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Updates the metadata describing the state of the local data store.
     * @param datasetId The ID number of the new data set.
     * @param timestamp The UNIX timestamp of when the new data set was created on the server.
     * @return true if successful
     */
    public synchronized boolean updateMetadata(int datasetId, int timestamp) {
        boolean success = false;
        try {
            JSONObject metadata = new JSONObject();
            metadata.put("dsid", datasetId);
            metadata.put("ts", timestamp);
            OutputStream metadataStream = App.getContext().openFileOutput(metadataFileName,
                    Context.MODE_PRIVATE);
            JSONTool.writeJsonObjectToStream(metadata, metadataStream);
            // The cached values change only after the JSON has been written; an earlier failure
            // leaves them unchanged and returns false.
            dataSetId = datasetId;
            dataSetTimestamp = timestamp;
            metadataStream.flush();
            metadataStream.close();
            success = true;
            //Inform the App class as soon as we know about the new data set.
            App.setDataSetID(datasetId);
        } catch (Exception e) {
            Log.e(tag, "Unable to write metadata file", e);
        }
        return success;
    }

    /**
     * Helper class whose purpose is to create a database with no tables, which will set the correct
     * readable/writeable permissions on the underlying file.
     */
    private class FilePermsHelper extends SQLiteOpenHelper {
        public FilePermsHelper(Context context, String name) {
            // Version 1 with empty callbacks: opening it only creates an empty database file.
            super(context, name, null, 1);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {}
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    private static DataStoreManager instance;

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public static synchronized DataStoreManager getInstance() {
        if (instance == null) {
            instance = new DataStoreManager();
        }
        return instance;
    }
}
