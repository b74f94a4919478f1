// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader, written from the app's
// callers (VideoContentFragment). YouTubeThumbnailView.initialize hands one out.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader
{
    enum ErrorReason
    {
        NETWORK_ERROR,
        UNKNOWN
    }

    interface OnThumbnailLoadedListener
    {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    /** Loads the video's thumbnail into the view, then tells the listener. */
    void setVideo(String videoId);

    void release();
}
