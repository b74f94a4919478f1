/*
 * Opens a zip archive of map tiles and reads its metadata.json to learn the map size, the preview
 * image and the detail levels. It then serves images decoded directly from zip entries. The
 * constructor opens the archive and parses the metadata, closing the archive again if either step
 * fails; after that, close releases it. configureTileView makes a TileView read tiles through this
 * package, using tile names as entry paths. Image reads log and return null instead of throwing,
 * so a missing or undecodable entry simply yields no bitmap.
 */
package com.welledex.pakofesta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.welledex.util.JSONTool;
import com.qozix.tileview.TileView;
import com.qozix.tileview.graphics.BitmapDecoder;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores infomation about a zip file containing a series of TileView map tiles.
 */
public class TilePackage  implements Closeable
{
    private static final String TAG = "TilePackage";
    private static final String METADATA_FILE_NAME = "metadata.json";
    
    private File packageFile;
    private ZipFile archive;
    private int width;
    private int height;
    /**
     * Detail levels are kept in the order they appear in the metadata and are added to the
     * TileView in that order.
     */
    private DetailLevel[] detailLevels;
    /**
     * This entry path is the preview image, and it is also the default downsample image for levels
     * that name none.
     */
    private String previewImageFilePath;
    
    public TilePackage(File packageFile)
            throws FileNotFoundException, IOException
    {
        this.packageFile = packageFile;
        try
        {
            open();
        }
        catch (IOException | RuntimeException e)
        {
            // The archive is closed here, as no caller gets a package to close.
            if (archive != null) archive.close();
            // Rethrows the original exception unchanged after the cleanup.
            throw e;
        }
    }

    @Override
    public void close()
        throws IOException
    {
        // After this call, image lookups hit a closed ZipFile; decodePackagedImage catches that
        // exception, logs it and returns null.
        archive.close();
    }
    
    public Rect getDimensions()
    {
        // For a 2048 by 1536 map, the Rect spans (0,0) to (2048,1536).
        return new Rect(0, 0, width, height);
    }
    
    public DetailLevel[] getDetailLevels()
    {
        // Returns the internal array itself, so changes a caller makes to it show up in later
        // configureTileView calls.
        return detailLevels;
    }
    
    public Bitmap getPreviewImage()
    {
        return decodePackagedImage(previewImageFilePath);
    }
    
    public void configureTileView(TileView tileView)
    {
        // Resetting first keeps repeated configuration from stacking duplicate detail levels.
        tileView.resetDetailLevels();
        tileView.setDecoder(new BitmapDecoder()
        {
            @Override
            public Bitmap decode(String fileName, Context context)
            {
                // The tile name TileView passes in is used as the zip entry path; the context is
                // not needed.
                return decodePackagedImage(fileName);
            }
        });
        tileView.setSize(width, height);
        for (DetailLevel level : detailLevels)
            tileView.addDetailLevel(level.scale,
                                    level.fileNamePattern, level.downsampleImageFileName);
    }
    
    private void open()
        throws IOException
    {
        archive = new ZipFile(packageFile);
        InputStream metadataStream;
        try {
            // A missing metadata entry becomes a RuntimeException, which the constructor's catch
            // turns into closing the archive.
            metadataStream = openPackagedFile(METADATA_FILE_NAME);
        }
        catch (FileNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        }
        try
        {
            JSONObject jsonRoot = JSONTool.parseJsonStream(metadataStream);
            int version = jsonRoot.getInt("formatVersion");
            // Only versions above 1 are rejected; 1, 0 and negative values are accepted.
            if (version > 1)
                throw new RuntimeException("Incompatible tile package format version (found "+version
                        +", expected 1)");

            width = jsonRoot.getInt("width");
            height = jsonRoot.getInt("height");
            // getString and getInt throw JSONException when a key is absent, and that is rewrapped
            // below.
            previewImageFilePath = jsonRoot.getString("previewImage");
            
            JSONArray jsonDetailLevels = jsonRoot.getJSONArray("detailLevels");
            detailLevels = new DetailLevel[jsonDetailLevels.length()];
            for (int i=0; i < jsonDetailLevels.length(); i++)
            {
                JSONObject jsonDetail = jsonDetailLevels.getJSONObject(i);
                // Scale is stored as a double in JSON and narrowed to float here.
                float scale = (float)jsonDetail.getDouble("scale");
                String pattern = jsonDetail.getString("pattern");
                String downsampleImage = previewImageFilePath;
                if (jsonDetail.has("downsampleImage"))
                    downsampleImage = jsonDetail.getString("downsampleImage");
                detailLevels[i] = new DetailLevel(scale, pattern, downsampleImage);
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException("Unable to parse metadata in tile package "
                                           +packageFile.getName(), e);
        }
        finally
        {
            // Runs on every outcome, including the version rejection, so the metadata stream never
            // stays open.
            metadataStream.close();
        }
    }
    
    private InputStream openPackagedFile(String filePath)
            throws IOException, FileNotFoundException
    {
        // Looks up the entry by its exact path inside the archive.
        ZipEntry imageEntry = archive.getEntry(filePath);
        if (imageEntry == null)
            throw new FileNotFoundException("Resource not found in tile package "
                    +packageFile.getName()+": "+filePath);

        return archive.getInputStream(imageEntry);
    }
    
    private Bitmap decodePackagedImage(String filePath)
    {
        InputStream imageInput;
        try {
            imageInput = openPackagedFile(filePath);
        }
        catch (FileNotFoundException e) {
            // A missing entry is expected often enough that only its message is logged, without a
            // stack trace.
            Log.e(TAG, e.getMessage());
            return null;
        }
        catch (Exception e)
        {
            // Other failures, such as a closed archive, are logged with their stack trace.
            Log.e(TAG, "Unable to open tile bitmap "+filePath, e);
            return null;
        }
        
        try
        {
            Bitmap bitmap;
            try
            {
                // decodeStream returns null for data it cannot decode; that case is logged and the
                // null is passed on.
                bitmap = BitmapFactory.decodeStream(imageInput, null, null);
                if (bitmap == null)
                    Log.e(TAG, "Unable to decode tile bitmap "+filePath);
                return bitmap;
            }
            catch (OutOfMemoryError e)
            {
                // Catching OutOfMemoryError makes one oversized tile yield null instead of ending
                // the app.
                Log.e(TAG, "Unable to decode tile bitmap - out of memory");
                return null;
            }
            catch (Exception e)
            {
                Log.e(TAG, "Unable to decode tile bitmap "+filePath, e);
                return null;
            }
        }
        finally
        {
            try {
                // The bitmap is already decoded, or the failure already logged, at this point, so
                // a close error is ignored.
                imageInput.close();
            }
            catch (IOException e) {}
        }
    }
    
    /**
     * Mutable holder for one zoom level: its scale, its tile name pattern, and the entry used as
     * its downsample image.
     */
    public static class DetailLevel
    {
        public float scale;
        public String fileNamePattern;
        public String downsampleImageFileName;
        
        public DetailLevel(float scale, String fileNamePattern, String downsampleImageFileName)
        {
            this.scale = scale;
            this.fileNamePattern = fileNamePattern;
            this.downsampleImageFileName = downsampleImageFileName;
        }
    }
}
