// Stand-in for TileView 1.x (com.qozix.tileview), written from the app's callers: supplies tile bitmaps.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapDecoder {
	/** @return the bitmap for the file name, or null to skip it */
	Bitmap decode(String fileName, Context context);
}
