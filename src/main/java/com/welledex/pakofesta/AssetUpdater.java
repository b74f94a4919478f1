package com.welledex.pakofesta;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EntitySet;
import com.welledex.pakofesta.model.Asset;
import com.welledex.util.IOTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-phase update: downloadChangedAssets fills the download cache, then installChangedAssets on
 * the same instance moves files into place and updates the database.
 */
public class AssetUpdater {
    private static final String TAG = "AssetUpdater";
    private JSONArray assetCatalogue;
    private DaoSession daoSession;
    private EntitySet<Asset> existingAssets;
    private Map<String, Asset> existingAssetsByFilename;
    private Map<String, Asset> existingAssetsByHash;
    private boolean downloadsComplete;
    private AndroidHttpClient client;

    public AssetUpdater(JSONArray assetCatalogue, DaoSession daoSession) {
        this.assetCatalogue = assetCatalogue;
        this.daoSession = daoSession;
    }

    /**
     * Downloads assets from the asset catalogue that are not already locally available.
     * May be called multiple times to resume partial downloads.
     *
     * @throws JSONException If any problem is encountered which indicates the asset catalogue contains an error.
     * @throws IOException If a download fails or files cannot be written.
     */
    public void downloadChangedAssets() throws JSONException, IOException {
        // Cleared first so a download run that throws leaves installation blocked.
        downloadsComplete = false;
        DataStoreManager dsm = DataStoreManager.getInstance();

        // Check whether the assets already exist in the local database
        existingAssets = new EntitySet<Asset>(Asset.class, daoSession.getAssetDao(), "filename");
        existingAssetsByFilename = existingAssets.getAllEntitiesById();
        existingAssetsByHash = new HashMap<String, Asset>(existingAssetsByFilename.size());
        for (Asset asset : existingAssetsByFilename.values()) {
            // If several assets share a hash the last one wins; any of them holds the same content
            // to copy from.
            existingAssetsByHash.put(asset.getContentHash(), asset);
        }

        // Build a list of unique asset hashes which will need to be downloaded.
        // A set is used because a new asset may appear more than once in the catalogue under
        // different filenames.
        Set<String> hashesToDownload = new HashSet<String>();
        for (int assetIx=0; assetIx<assetCatalogue.length(); assetIx++) {
            JSONObject asset = assetCatalogue.getJSONObject(assetIx);
            String filename = asset.getString("filename");
            String hash = asset.getString("contentHash");
            long fileLength = asset.getLong("length");

            Asset existingAsset = existingAssetsByFilename.get(filename);
            if (existingAsset != null && existingAsset.getContentHash().equals(hash)) {
                //Catalogue indicates asset is unchanged
                continue;
            }
            // Checked after the unchanged test, so excluded assets are never downloaded.
            if (filenameIsExcluded(filename)) {
                //Catalogue indicates asset is for another platform
                continue;
            }
            if (existingAssetsByHash.containsKey(hash)) {
                //This asset is already installed under another filename.
                //It gets copied from the old file during the installation step, so no need to
                //re-download it.
                continue;
            }
            File downloadedFile = new File(dsm.getDownloadCacheDirectory(), hash);
            // A cache file of the full catalogue length counts as done; a shorter one is requested
            // again and resumed by downloadAsset.
            if (downloadedFile.exists() && downloadedFile.length() == fileLength) {
                //This asset has already been downloaded.
                continue;
            }

            //Mark this asset for download
            hashesToDownload.add(hash);
        }

        //Perform downloads
        client = ServiceConnector.getDefaultConnector().newClient();
        try {
            int i = 1;
            for (String assetHash : hashesToDownload) {
                Log.i(TAG, "Downloading asset " + i + " of " + hashesToDownload.size() + ": " + assetHash);
                downloadAsset(assetHash);
                i++;
            }
            // Only reached when every download succeeded; any exception leaves this false.
            downloadsComplete = true;
        } finally {
            // Closed even when a download throws, so a retry creates a fresh client.
            client.close();
        }
    }

    /**
     * Copies each asset from the download cache into the local asset structure. Untouched assets
     * (i.e. present in the local database but not mentioned in the new catalogue) are removed.
     * A successful run will leave an empty download cache.
     *
     * @throws IOException If any problem copying files occurs.
     * @throws JSONException If any problem is encountered which indicates the asset catalogue contains an error.
     * @throws InstantiationException If any structural problem with the asset metadata is encountered.
     * @throws IllegalAccessException If any structural problem with the asset metadata is encountered.
     */
    public void installChangedAssets() throws IOException, JSONException, InstantiationException, IllegalAccessException {
        // Installing from a partial cache would copy truncated files into the assets directory.
        if (!downloadsComplete) {
            throw new RuntimeException("All assets must be fully downloaded before they can be installed.");
        }

        //Install downloaded assets
        DataStoreManager dsm = DataStoreManager.getInstance();
        for (int assetIx=0; assetIx<assetCatalogue.length(); assetIx++) {
            JSONObject assetJson = assetCatalogue.getJSONObject(assetIx);
            String filename = assetJson.getString("filename");
            String hash = assetJson.getString("contentHash");

            // Excluded assets are never touched, so any local copy of one is removed below as an
            // orphan.
            if (filenameIsExcluded(filename)) {
                //Catalogue indicates asset is for another platform
                continue;
            }

            Asset oldAsset = existingAssetsByFilename.get(filename);
            if (oldAsset != null && oldAsset.getContentHash().equals(hash)) {
                //Asset is unchanged
                existingAssets.createOrUpdateEntity(assetJson);
                continue;
            }

            // Named before the entity takes the new hash: where the old content is kept below.
            File oldContent = oldAsset == null ? null : new File(dsm.getDownloadCacheDirectory(), oldAsset.getContentHash());

            //Create or update the local asset entity
            Asset newAsset = existingAssets.createOrUpdateEntity(assetJson);

            //Determine where the file needs to be copied from and to
            File src;
            File dest = dsm.getAssetFile(newAsset.getFilename());
            File parentDir = dest.getParentFile();

            // The old file is moved out before copying so replacement starts from an empty
            // destination; its content waits in the download cache for a later asset that copies it.
            if (dest.exists()) {
                //Remove any duplicate
                if (oldContent != null ? !dest.renameTo(oldContent) : !dest.delete()) {
                    throw new RuntimeException("Unable to remove asset file " + filename + " for replacement.");
                }
            }
            if (!parentDir.isDirectory()) {
                //Ensure that the parent directory structure exists
                if (!parentDir.mkdirs()) {
                    throw new RuntimeException("Unable to create directory structure for asset " + filename);
                }
            }

            // Content already installed under another filename is copied locally instead of being
            // read from the cache, matching the download step which skipped it, unless that file was
            // replaced above and its old content moved to the cache.
            Asset oldAssetByHash = existingAssetsByHash.get(hash);
            if (oldAssetByHash != null && !new File(dsm.getDownloadCacheDirectory(), hash).exists()) {
                //We already have an asset with this hash. Copy it.
                src = dsm.getAssetFile(oldAssetByHash.getFilename());
            } else {
                //This is a newly downloaded asset. Copy it from the download cache.
                src = new File(dsm.getDownloadCacheDirectory(), hash);
            }

            IOTool.copyFile(src, dest);
        }

        //Delete any orphan assets and their files.
        File orphanFile;
        // Orphans are removed only after all copies, so files used above as copy sources still
        // existed while needed.
        for (Asset orphan : existingAssets.getUntouchedEntities()) {
            orphanFile = dsm.getAssetFile(orphan.getFilename());
            if (orphanFile.exists()) {
                if (!orphanFile.delete()) Log.e(TAG, "Unable to remove orphaned asset file "+orphan.getFilename());
            }
        }
        existingAssets.deleteUntouchedEntities();
        IOTool.removeEmptyDirectoriesFromDirectory(dsm.getAssetsDirectory());

        //Empty the download cache
        emptyDownloadCache();
    }

    /**
     * Requests an asset from the server and writes it to the download cache.
     * If a partial file exists, the download will continue where it left off.
     * @param assetHash The hash which is used to uniquely identify the asset.
     * @throws IOException If any network or file IO issue occurs.
     */
    private void downloadAsset(String assetHash) throws IOException {
        ServiceConnector connector = ServiceConnector.getDefaultConnector();
        HttpUriRequest request = connector.newRequestForAsset(assetHash);

        //If file already exists, continue where we left off
        File downloadFile = new File(DataStoreManager.getInstance().getDownloadCacheDirectory(),
                assetHash);
        // A non-empty partial file means an earlier run was interrupted; the request restarts at
        // its current length.
        if (downloadFile.exists()) {
            long length = downloadFile.length();
            if (length > 0) {
                Log.i(TAG, "Resuming partial download (bytes=" + length + "-)");
                request = connector.newRequestForAsset(assetHash, length);
            }
        }

        HttpResponse response = client.execute(request);
        int responseCode = response.getStatusLine().getStatusCode();
        // Any status from 200 to 299 is accepted, including partial-content replies to a resumed
        // request.
        if (responseCode / 100 != 2) {
            throw new IOException("Failed to download asset. Server returned HTTP status " +
                    responseCode);
        }
        // Append mode adds the new bytes after the partial content already in the cache, when the
        // server sent only the rest (206); a full reply replaces it.
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile,
                responseCode == 206));
        InputStream content = response.getEntity().getContent();
        try {
            IOTool.copyData(content, outputStream);
            outputStream.flush();
        } finally {
            outputStream.close();
            content.close();
        }
    }

    private void emptyDownloadCache() {
        File cacheDirectory = DataStoreManager.getInstance().getDownloadCacheDirectory();
        for (File cacheItem : cacheDirectory.listFiles()) {
            try {
                IOTool.deleteRecursively(cacheItem);
            } catch (IOException e) {
                Log.w(TAG, "Unable to remove item from download cache: " + cacheItem.getAbsolutePath());
            }
        }
    }

    /**
     * Example: "img/logo.ios.png" has name "logo.ios" after removing the extension, so it is kept
     * only when the platform string lowercases to "ios". "logo.png" has no second dot and is never
     * excluded.
     */
    private boolean filenameIsExcluded(String filename) {
        if (!new File(filename).getName().contains(".")) return false;
        File f = new File(filename);
        String name = f.getName();
        name = name.substring(0, name.lastIndexOf("."));
        if (!name.contains(".")) return false;
        String lastPart = name.substring(name.lastIndexOf(".")+1);
        // A name such as "logo..png" leaves an empty platform part and is not excluded.
        if (lastPart.length() <= 0) return false;
        return !lastPart.equals(App.getPlatformString().toLowerCase(Locale.US));
    }
}
