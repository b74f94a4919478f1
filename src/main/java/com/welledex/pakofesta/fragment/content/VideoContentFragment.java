package com.welledex.pakofesta.fragment.content;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.ContentItem;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates a view to display a YouTube video thumbnail.  Clicking a video will launch the
 * application.
 */
public class VideoContentFragment extends ContentFragment implements
        YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener, View.OnClickListener
{
    private static final String TAG="VideoContentFragment";

    /**
     * Bundle keys. The URI is saved as a string and parsed back in onActivityCreated, and a null
     * URI is simply left out.
     */
    private static final String STATE_CONTENT_URI="VideoContentFragment.ContentUri";
    private static final String STATE_VIDEO_ID="VideoContentFragment.VideoId";
    private static final String ARG_ERROR_REASON="VideoContentFragment.ErrorReason";

    private ProgressBar progressBar;
    private ImageButton playButton;
    private ImageView backgroundImage;
    private YouTubeThumbnailView thumbnailView;
    private YouTubeThumbnailLoader thumbnailLoader;

    private Uri contentUri;
    private String videoId;
    private YouTubeInitializationResult youTubeInitResult;

    //Regex to find the video ID in a URL
    private static final Pattern URL_PATTERN=Pattern.compile(
            "(?:youtube(?:-nocookie)?\\.com/(?:[^/]+/.+/|(?:v|e(?:mbed)?)/|.*[?&]v=)|youtu\\.be/)([^\"&?/ ]{11})",
            Pattern.CASE_INSENSITIVE);

    /**
     * The play button starts hidden and is shown only once updateDisplay finds a video ID. The
     * service check result is kept so onClick can choose between the standalone player and the
     * play video intent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view=inflater.inflate(R.layout.frag_video_content, container, false);
        progressBar=(ProgressBar)view.findViewById(R.id.progress_bar);
        playButton=(ImageButton)view.findViewById(R.id.play_button);
        backgroundImage=(ImageView)view.findViewById(R.id.background_image);
        thumbnailView=(YouTubeThumbnailView)view.findViewById(R.id.thumbnail_view);

        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(this);

        //See if the YouTube service is available to the user or not
        youTubeInitResult=YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
        if(youTubeInitResult!=YouTubeInitializationResult.SUCCESS)
        {
            //If it's not available then playback falls back to the YouTube play video intent
            Log.w(TAG, "The YouTube API service is not available: "+youTubeInitResult);
        }

        // Initialization finishes later through onInitializationSuccess or
        // onInitializationFailure. Until then thumbnailLoader stays null.
        thumbnailView.initialize("YOUR_YOUTUBE_API_KEY", this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        if(contentUri!=null)
            bundle.putString(STATE_CONTENT_URI, contentUri.toString());
        bundle.putString(STATE_VIDEO_ID, videoId);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restoring contentUri lets updateDisplay recognise the same URL after recreation and skip
        // parsing it again.
        if(savedInstanceState!=null)
        {
            String contentUriString=savedInstanceState.getString(STATE_CONTENT_URI);
            if(contentUriString!=null)
                contentUri=Uri.parse(contentUriString);
            videoId=savedInstanceState.getString(STATE_VIDEO_ID);
        }
    }

    @Override
    public void onDestroyView()
    {
        // The loader belongs to this view's thumbnail view; a new view initializes a new one. It
        // only exists after initialization succeeded, so it may still be null here.
        if(thumbnailLoader!=null)
            thumbnailLoader.release();
        thumbnailLoader=null;
        super.onDestroyView();
    }

    /**
     * Shows the play button only for items of type "video" whose URL yields a video ID. The
     * spinner and button are hidden first, so any other item, or a null or empty URL, leaves both
     * hidden. item.getType() must be non-null.
     */
    @Override
    protected void updateDisplay(ContentItem item)
    {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        if(!item.getType().equals(ContentItem.TYPE_VIDEO))
            return;

        String contentUrl=item.getUrl();
        if(contentUrl==null || contentUrl.length()==0)
            return;
        Uri newContentUri=Uri.parse(contentUrl);

        //If we've already done this then don't do anything
        if(contentUri==null || !contentUri.equals(newContentUri))
        {
            // The URI is recorded before parsing, so a URL that fails to parse is not parsed again
            // on the next call with the same URL.
            contentUri=newContentUri;

            //Parse the URL to get the video ID
            videoId=getVideoId(contentUri);
            if(videoId!=null)
            {
                playButton.setVisibility(View.VISIBLE);
                // The video ID and the loader can arrive in either order. Whichever of this call
                // and onInitializationSuccess runs once both exist starts the load.
                loadThumbnail();
            }
            else
                Log.e(TAG, "Unable to parse YouTube URL "+contentUri.toString());
        }
        else
            playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Launch the YouTube video player to play the clicked video.
     */
    public void onClick(View clickedView)
    {
        // Clicks from other views, and clicks before a video ID was parsed, are ignored. When
        // neither player path is available nothing happens.
        if(clickedView==playButton && videoId!=null)
        {
            //Use the standalone YouTube player if possible
            if(youTubeInitResult == YouTubeInitializationResult.SUCCESS)
            {
                // Starts at 0 ms with autoplay on and lightbox mode off.
                Intent intent=YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY", videoId, 0, true, false);
                startActivity(intent);
            }
            //Otherwise fall back to the YouTube play video intent if something can handle it
            else if(YouTubeIntents.canResolvePlayVideoIntent(getActivity()))
            {
                Intent intent=YouTubeIntents.createPlayVideoIntent(getActivity(), videoId);
                startActivity(intent);
            }
        }
    }

    /**
     * Called when the YouTubeThumbnailView has been initialized.
     */
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader)
    {
        // The listener is set before loadThumbnail so that the load's result reaches
        // onThumbnailLoaded.
        youTubeThumbnailLoader.setOnThumbnailLoadedListener(this);
        this.thumbnailLoader=youTubeThumbnailLoader;
        loadThumbnail();
    }

    /**
     * Called when the YouTubeThumbnailView fails to initialize.
     */
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult errorReason)
    {
        Log.e(TAG, "YouTubeThumbnailView initialization failure: "+errorReason);

        //There was a failure to initialize we can suggest the problem to the user if possible
        if(errorReason.isUserRecoverableError())
        {
            // The DialogFragment builds the dialog from the reason in its arguments, so it can be
            // created again after a configuration change.
            DialogFragment frag=new ErrorDialogFragment();
            Bundle args=new Bundle();
            args.putSerializable(ARG_ERROR_REASON, errorReason);
            frag.setArguments(args);
            frag.show(getFragmentManager(), "YouTubeErrorDialog");
        }
    }

    /**
     * Called when a video thumbnail has been successfully loaded.
     */
    public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId)
    {
        //Fade in the thumbnail, then clear the background image
        AlphaAnimation anim=new AlphaAnimation(0.0F, 1.0F);
        // One second fade from fully transparent to opaque. The background image stays behind the
        // thumbnail until the fade ends.
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationEnd(Animation animation)
            {
                backgroundImage.setImageResource(android.R.color.transparent);
            }
        });
        thumbnailView.startAnimation(anim);
    }

    /**
     * Called when a video thumbnail fails to load.
     */
    public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason)
    {
        Log.e(TAG, "Failed to load YouTube thumbnail: "+errorReason);
    }

    /**
     * Triggers the thumbnail loader to load in the thumbnail once it has been initialized properly
     * and we have a video ID.
     */
    private void loadThumbnail()
    {
        // Both checks are needed because the ID and the loader are set from different callbacks in
        // either order.
        if(videoId!=null && thumbnailLoader!=null)
            thumbnailLoader.setVideo(videoId);
    }

    /**
     * Uses a regular expression to determine the YouTube ID of a video from its URL.
     */
    public static String getVideoId(Uri videoUri)
    {
        Matcher m=URL_PATTERN.matcher(videoUri.toString());
        if(m.find())
        {
            String s=m.group(1);
            if(s.length()>0)
                return s;
        }
        return null;
    }

    /**
     * Shows the error dialog of a failed YouTube initialization. A public static class, so the
     * framework can create it again when the activity is recreated.
     */
    public static class ErrorDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Request code 0.
            YouTubeInitializationResult errorReason=(YouTubeInitializationResult)getArguments().getSerializable(ARG_ERROR_REASON);
            return errorReason.getErrorDialog(getActivity(), 0);
        }
    }
}
