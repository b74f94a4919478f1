package com.welledex.pakofesta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * Resolves asset filenames to files through a DataStoreManager and decodes them, logging failures
 * and returning null rather than throwing.
 */
public class AssetDecoder {
    private DataStoreManager dsm;
    private Context context;

    /**
     * Creates an asset decoder, specifying the DataStoreManager to use to access assets.
     *
     * @param dsm A DataStoreManager instance to be used for obtaining asset files.
     * @param context Context which is needed for access to the Resources API.
     */
    public AssetDecoder(DataStoreManager dsm, Context context) {
        this.dsm = dsm;
        this.context = context;
    }

    /**
     * Uses the shared DataStoreManager singleton.
     */
    public AssetDecoder(Context context) {
        this(DataStoreManager.getInstance(), context);
    }

    /**
     * The file is not checked for existence; getAssetFile throws IllegalArgumentException for a
     * path that resolves outside the assets directory.
     */
    public Uri getAssetUri(String filename) {
        return Uri.fromFile(dsm.getAssetFile(filename));
    }

    /**
     * Loads an image as a Drawable.
     * @param filename Filename of the asset containing image data, as specified in the metadata.
     * @return The image, or null if no image could be decoded from the asset data.
     */
    public Drawable loadImageAsset(String filename) {
        java.io.File assetLocation = dsm.getAssetFile(filename);
        if (!assetLocation.exists()) {
            Log.e(getClass().getSimpleName(), "Image asset not found: "+filename);
            return null;
        }
        try {
            Drawable image;
            // createFromPath returns null for data it cannot decode, so both the null result and
            // an exception end in a logged null.
            image = Drawable.createFromPath(assetLocation.getAbsolutePath());
            if (image == null) {
                Log.e(getClass().getSimpleName(), "Unable to load image asset " + filename);
                return null;
            }
            return image;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Unable to load image asset " + filename, e);
            return null;
        }
    }

    /**
     * Loads an image as a Bitmap.
     * @param filename Filename of the asset containing image data, as specified in the metadata.
     */
    public Bitmap loadImageAssetBitmap(String filename) {
        Bitmap result;
        java.io.File imgFile = dsm.getAssetFile(filename);
        if (!imgFile.exists()) {
            Log.e(getClass().getSimpleName(), "Bitmap asset not found: "+filename);
            result = null;
        } else {
            // The second argument has no effect; decodeBitmap ignores it.
            result = decodeBitmap(imgFile, true);
        }
        return result;
    }

    /**
     * Loads an image as a Bitmap with an appropriate density for this screen.
     * Higher pixel-density images stored as, for example, "filename@2x.jpg" are respected.
     * Attempts to load the bitmap with a density of 320 on devices with a density greater than 160.
     * @param filename The filename of the asset.
     * @return The bitmap, or null if it could not be loaded or decoded from the asset data.
     */
    public Bitmap loadImageAssetBitmapWithDensity(String filename) {
        return loadImageAssetBitmapWithDensity(filename, DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Loads an image as a Bitmap with an appropriate density for this screen.
     * Higher pixel-density images stored as, for example, "filename@2x.jpg" are respected.
     * Attempts to load the bitmap with a density of 320 on devices with a density greater than 160.
     * @param filename The filename of the asset.
     * @param defaultDensity The default density if the @2x variant cannot be loaded.
     * @return The bitmap, or null if it could not be loaded or decoded from the asset data.
     */
    public Bitmap loadImageAssetBitmapWithDensity(String filename,
                                                  int defaultDensity
    ) {
        java.io.File assetFile = dsm.getAssetFile(filename);
        Bitmap bitmap;
        // Only screens denser than 160 dpi look for an @2x variant; others go straight to the
        // plain file.
        if (context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEFAULT) {
            String name = assetFile.getName();
            String hiresFilename;
            int extPos = name.lastIndexOf(".");
            if (extPos > 0) {
                hiresFilename = name.substring(0, extPos) + "@2x" + name.substring(extPos);
            } else {
                hiresFilename = name + "@2x";
            }
            // The variant is looked up beside the original, so an asset in a subdirectory keeps
            // that subdirectory.
            java.io.File hiresAssetFile = new java.io.File(assetFile.getParentFile(), hiresFilename);
            if (hiresAssetFile.exists()) {
                bitmap = decodeBitmap(hiresAssetFile, true);
                if (bitmap != null) {
                    // Marking it 320 dpi makes the system draw it at half its pixel size, the same
                    // on-screen size as the 1x image.
                    bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                    return bitmap;
                }
            }
        }
        // Reached when the screen is low density, the @2x file is absent, or it failed to decode.
        bitmap = decodeBitmap(assetFile, true);
        if (bitmap != null) {
            bitmap.setDensity(defaultDensity);
        }
        return bitmap;
    }

    /**
     * Attempts to decode a bitmap (JPEG, PNG, etc) from a file.
     *
     * @param bitmapFile The file containing the bitmap data.
     * @param useSystem Ignored.
     *
     * @return A bitmap decoded from the file, or null if something went wrong.
     */
    public Bitmap decodeBitmap(java.io.File bitmapFile,
                               boolean useSystem
    ) {
        Bitmap result;
        try {
            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inPurgeable = true;
            result = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), bo);
            if (result == null) Log.e(getClass().getSimpleName(), "Unable to decode bitmap from "+bitmapFile.getName());
        } catch (OutOfMemoryError e) {
            Log.e(getClass().getSimpleName(),
                "Unable to decode bitmap from " + bitmapFile.getName() + " - out of memory", e);
            result = null;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Unable to decode bitmap from "+bitmapFile.getName(), e);
            result = null;
        }
        return result;
    }
}
