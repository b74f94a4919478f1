// Stand-in for the YouTube Android Player API's YouTubeThumbnailView, written from the app's
// callers (VideoContentFragment, layout frag_video_content). The YouTube app is absent here: the
// loader fetches the video's thumbnail image from its public thumbnail URL with the app's
// Universal Image Loader (set up in App).
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class YouTubeThumbnailView extends ImageView
{
    public interface OnInitializedListener
    {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Initialization never fails here; success arrives later on the main thread, as it would. */
    public void initialize(String developerKey, final OnInitializedListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                listener.onInitializationSuccess(YouTubeThumbnailView.this, new Loader());
            }
        });
    }

    private class Loader extends SimpleImageLoadingListener implements YouTubeThumbnailLoader
    {
        private OnThumbnailLoadedListener listener;
        private String videoId;

        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener)
        {
            this.listener = listener;
        }

        public void setVideo(String videoId)
        {
            this.videoId = videoId;
            String url = "https://img.youtube.com/vi/" + Uri.encode(videoId) + "/hqdefault.jpg";
            ImageLoader.getInstance().displayImage(url, YouTubeThumbnailView.this, this);
        }

        public void release()
        {
            listener = null;
            ImageLoader.getInstance().cancelDisplayTask(YouTubeThumbnailView.this);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (listener != null)
                listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            if (listener != null)
                listener.onThumbnailError(YouTubeThumbnailView.this,
                    failReason.getType() == FailReason.FailType.IO_ERROR ?
                        ErrorReason.NETWORK_ERROR : ErrorReason.UNKNOWN);
        }
    }
}
