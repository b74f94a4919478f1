/*
 * Plays one audio content item through a MediaPlayer and keeps a play/pause button, a seek bar and
 * two time labels in step with it. updateDisplay picks the source, preferring the local asset file
 * over the item URL. When that path changes, it releases the old player and, if audio focus is
 * held, builds a new one that prepares asynchronously. onPrepared then seeks to a saved or stored
 * position and starts playback when isPlaying and hasFocus are both set. Focus is requested in
 * onResume and abandoned in onStop, and focus changes create, resume, pause, duck or release the
 * player. releasePlayer stores the reached position through UserStateManager, and a Timer
 * refreshes the views every 500 ms while playing.
 */
package com.welledex.pakofesta.fragment.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UserStateManager;
import com.welledex.pakofesta.model.ContentItem;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Displays a user interface for audio content.
 */
public class AudioContentFragment extends ContentFragment implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = "AudioContentFragment";
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String STATE_IS_PLAYING = "AudioContentFragment.IsPlaying";
    private static final String STATE_CONTENT_PATH = "AudioContentFragment.ContentPath";
    private static final String STATE_PLAYBACK_POSITION = "AudioContentFragment.PlaybackPosition";
    /**
     * Volume for both channels while another app holds transient focus that allows ducking; a
     * later focus gain sets the player back to volume.
     */
    private static final float DUCKING_VOLUME = 0.1f;
    /**
     * One stream is used both for the focus request and for the player, so the focus held matches
     * the stream that plays.
     */
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    /**
     * updateUserState stores 0 for positions this close to either end, so a 60000 ms track stopped
     * at 3000 ms or at 57500 ms (past 60000 - 5000) starts from the beginning next time.
     */
    private static final int MINIMUM_PLAY_TIME_FOR_RESUME = 5000; // Milliseconds

    private ProgressBar progressBar;
    private ImageView backgroundImage;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private TextView elapsedTimeView;
    private TextView totalTimeView;

    /**
     * Null when there is no playable content, or after releasePlayer.
     */
    private MediaPlayer player = null;
    /**
     * Set on a focus gain and cleared by every kind of loss; play() and updateDisplay check it
     * before starting or creating the player.
     */
    private boolean hasFocus = false;
    /**
     * Set only in onPrepared and cleared in releasePlayer; it guards every call that needs a
     * prepared player.
     */
    private boolean isPrepared = false;
    /**
     * The user's intended play state, kept apart from player.isPlaying() so that it survives
     * transient focus loss, onPause and state saves; onPrepared and a focus gain restart playback
     * when it is true.
     */
    private boolean isPlaying = false;
    /**
     * True while the seek bar is dragged, so ViewUpdateTask skips refreshes that would overwrite
     * the dragged progress.
     */
    private boolean isSeeking = false;
    /**
     * Level restored on prepare and on focus gain, which undoes ducking.
     */
    private float volume = 1.0f;
    /**
     * Source the current player was built from, or null when the item is not playable audio;
     * updateDisplay compares against it to avoid rebuilding the player for the same source.
     */
    private String contentPath;
    /**
     * Position in ms for onPrepared to seek to; 0 means the stored position from UserStateManager
     * is used instead.
     */
    private int savedPlaybackPosition;
    /**
     * The item the player was made for, whose position releasePlayer stores.
     */
    private ContentItem playerContentItem;
    /**
     * Non-null only while playing; play() creates it, and pause() and releasePlayer cancel it.
     */
    private Timer viewUpdateTimer;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frag_audio_content, container, false);

        progressBar = (ProgressBar)v.findViewById(R.id.progress_bar);
        backgroundImage = (ImageView)v.findViewById(R.id.background_image);
        playPauseButton = (ImageButton)v.findViewById(R.id.play_pause_button);
        seekBar = (SeekBar)v.findViewById(R.id.seek_bar);
        elapsedTimeView = (TextView)v.findViewById(R.id.elapsed_time);
        totalTimeView = (TextView)v.findViewById(R.id.total_time);

        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // The button stays hidden and the seek bar disabled until onPrepared shows and enables
        // them.
        resetPlaybackViews();

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(STATE_IS_PLAYING, isPlaying);
        outState.putString(STATE_CONTENT_PATH, contentPath);
        try
        {
            // The position is saved only for a prepared player; if reading it throws, the key is
            // left out and restore reads 0.
            if(isPrepared)
                outState.putInt(STATE_PLAYBACK_POSITION, player.getCurrentPosition());
        }
        catch(IllegalStateException e) {}

        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after super, which may already have called updateDisplay, so these values replace
        // what it set. Focus is not held yet, so no player exists; onResume's focus gain then
        // builds one from the restored contentPath, and onPrepared seeks to the restored position.
        if(savedInstanceState!=null)
        {
            isPlaying = savedInstanceState.getBoolean(STATE_IS_PLAYING, false);
            savedPlaybackPosition = savedInstanceState.getInt(STATE_PLAYBACK_POSITION, 0);
            contentPath = savedInstanceState.getString(STATE_CONTENT_PATH);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // A granted request is handled like a gain callback, so the player is built or resumed at
        // once; otherwise hasFocus stays false and nothing plays.
        int res = getAudioManager().requestAudioFocus(this, STREAM_TYPE, AudioManager.AUDIOFOCUS_GAIN);
        if(res==AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        else
            Log.e(TAG, "Unable to obtain audio focus. Cannot play any audio.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause()
    {
        // isPlaying is left unchanged, so the focus gain in onResume restarts playback that was
        // running.
        super.onPause();

        // Pause the player if the activity is pausing, but don't release it.
        pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Cleared before release so a restart does not auto-play; releasePlayer still stores the
        // reached position.
        isPlaying = false;
        releasePlayer();
        getAudioManager().abandonAudioFocus(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDisplay(ContentItem contentItem)
    {
        // Non-audio items and items without a URL both drop the source and free the player.
        if(!contentItem.getType().equals(ContentItem.TYPE_AUDIO))
        {
            contentPath = null;
            releasePlayer();
            return;
        }

        String newContentPath = contentItem.getUrl();
        if(newContentPath==null || newContentPath.length() == 0)
        {
            contentPath = null;
            releasePlayer();
            return;
        }

        Bitmap customImg = null;
        // Only the first image in the list becomes the background; bg_primary is used when there
        // is none or it fails to decode.
        if(contentItem.getImages().size()>0)
        {
            String fileName = contentItem.getImages().get(0).getFileName();
            customImg = new AssetDecoder(getActivity()).loadImageAssetBitmap(fileName);
        }

        if(customImg != null)
            backgroundImage.setImageBitmap(customImg);
        else
            backgroundImage.setImageResource(R.drawable.bg_primary);

        //Use the local file path if there is one, rather than the online URL.
        File localContent = contentItem.getAssetFile();
        if(localContent!=null)
            newContentPath = localContent.getAbsolutePath();

        // When the source is unchanged, the running player is left alone, so refreshing the same
        // item does not restart playback.
        if(contentPath==null || !contentPath.equals(newContentPath))
        {
            // The progress bar shows while loading; onPrepared hides it.
            progressBar.setVisibility(View.VISIBLE);
            contentPath = newContentPath;
            // The previous item's player stores its position for that item first. Then its
            // position is dropped, and onPrepared loads this item's stored position.
            releasePlayer();
            savedPlaybackPosition = 0;
            // Without focus, the focus-gain handler builds the player later, because it checks
            // contentPath.
            if(hasFocus)
                initPlayer();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v)
    {
        // Taps before preparation are ignored.
        if(v==playPauseButton && isPrepared)
        {
            // The choice follows the player's real state, and the intent is then recorded in
            // isPlaying.
            if(player.isPlaying())
            {
                pause();
                isPlaying = false;
            }
            else
            {
                play();
                isPlaying = true;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBarView)
    {
        // The raw player is paused, leaving isPlaying and the timer as they are; isSeeking keeps
        // the timer from moving the bar.
        if(isPlaying)
            player.pause();
        isSeeking = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser)
    {
        // Only drags update the label here; programmatic progress comes from updatePlaybackViews,
        // which sets the label itself.
        if(fromUser)
            elapsedTimeView.setText(formatTimeValue(progress));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBarView)
    {
        // The seek bar max is the duration in ms, so the progress is a position that seekTo takes
        // directly.
        player.seekTo(seekBarView.getProgress());
        isSeeking = false;
        // Playback resumes and the timer keeps refreshing; when paused, the views are refreshed
        // once instead.
        if(isPlaying)
            player.start();
        else
            updatePlaybackViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch(focusChange)
        {
            // With no player, one is built if a source is known; otherwise the controls disabled
            // by a transient loss are re-enabled, full volume returns after ducking, and intended
            // playback resumes.
            case AudioManager.AUDIOFOCUS_GAIN:
            {
                Log.d(TAG, "Gained audio focus");
                hasFocus = true;
                if(player==null)
                {
                    if(contentPath!=null)
                        initPlayer();
                }
                else
                {
                    playPauseButton.setEnabled(true);
                    seekBar.setEnabled(true);
                    player.setVolume(volume, volume);
                    if(isPlaying && isPrepared && !player.isPlaying())
                    {
                        play();
                    }
                }
                break;
            }
            // The player is released, which stores its position in savedPlaybackPosition, while
            // isPlaying is kept; a later gain builds a new player, and onPrepared seeks back and
            // resumes.
            case AudioManager.AUDIOFOCUS_LOSS:
            {
                Log.d(TAG, "Lost audio focus");
                hasFocus = false;
                releasePlayer();
                break;
            }
            // The controls are locked and playback paused, but isPlaying is kept, so the gain case
            // resumes it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            {
                Log.d(TAG, "Temporarily lost audio focus");
                hasFocus = false;
                playPauseButton.setEnabled(false);
                seekBar.setEnabled(false);
                if(player!=null && player.isPlaying())
                    pause();
                break;
            }
            // Playback continues at reduced volume; hasFocus is cleared, so play() will not start
            // anything new meanwhile.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            {
                Log.d(TAG, "Temporarily lost audio focus (can duck)");
                hasFocus = false;
                if(player!=null && player.isPlaying())
                    player.setVolume(DUCKING_VOLUME, DUCKING_VOLUME);
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        isPrepared = true;
        player.setVolume(volume, volume);

        // See if we should seek to a specific position in the file
        if(savedPlaybackPosition==0)
            savedPlaybackPosition = UserStateManager.getInstance().getPlaybackPositionForContentItem(getContentItem());
        // A position is used only within (0, duration]; for example, 120000 saved for a 90000 ms
        // file is ignored and playback starts at 0.
        if(savedPlaybackPosition > 0 && savedPlaybackPosition <= player.getDuration())
            player.seekTo(savedPlaybackPosition);

        // Set up for playback
        totalTimeView.setText(formatTimeValue(player.getDuration()));
        // Max is in ms, so the progress matches player positions one to one.
        seekBar.setMax(player.getDuration());
        seekBar.setEnabled(true);
        playPauseButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        updatePlaybackViews();

        // Starts only when the user wanted playback and focus is held.
        if(isPlaying && hasFocus)
            play();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        Log.e(TAG, "MediaPlayer error "+what+" ("+extra+")");
        releasePlayer();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // isPlaying is cleared, so a later focus gain does not replay the finished track; pause()
        // cancels the timer.
        pause();
        isPlaying = false;
    }

    /**
     * @return The audio manager from the hosting activity
     */
    private AudioManager getAudioManager()
    {
        return (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Initialises a MediaPlayer.
     */
    private void initPlayer()
    {
        if(player!=null)
            releasePlayer();
        // Captured here because setContentItem changes the current item before updateDisplay
        // releases this player, and the position must be stored under the item it belongs to.
        playerContentItem = getContentItem();
        player = new MediaPlayer();
        player.setAudioStreamType(STREAM_TYPE);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        try
        {
            player.setDataSource(contentPath);
        }
        catch(Exception ex)
        {
            // A player without a source cannot be prepared, so it is released as on an error.
            Log.e(TAG, "Unable to open audio file "+contentPath, ex);
            releasePlayer();
            return;
        }
        // The outcome arrives later through onPrepared or onError.
        player.prepareAsync();
    }

    /**
     * Releases and destroys the MediaPlayer object.
     */
    private void releasePlayer()
    {
        if(player != null)
        {
            try
            {
                // Only a prepared player has a readable position; updateUserState runs before
                // release because it reads the position and duration.
                if(isPrepared)
                {
                    if(player.isPlaying())
                        player.stop();
                    savedPlaybackPosition = player.getCurrentPosition();
                    updateUserState();
                }
            }
            catch(IllegalStateException e) {}
            player.release();
            player = null;
        }
        // Cleared even when no player exists, so later guards see an unprepared state. The view
        // update timer goes with the player, as pause() cannot stop it once unprepared; play()
        // starts a new one.
        isPrepared = false;
        if(viewUpdateTimer!=null)
        {
            viewUpdateTimer.cancel();
            viewUpdateTimer = null;
        }
        resetPlaybackViews();
    }

    /**
     * Begins playback.
     */
    private void play()
    {
        if(isPrepared && hasFocus)
        {
            player.start();
            updatePlaybackViews();
            // At most one timer runs, firing at once and then every 500 ms.
            if(viewUpdateTimer==null)
            {
                viewUpdateTimer = new Timer();
                viewUpdateTimer.schedule(new ViewUpdateTask(), 0, 500);
            }
        }
    }

    /**
     * Pauses playback.
     */
    private void pause()
    {
        // Does nothing for an unprepared or absent player.
        if(isPrepared)
        {
            if(player.isPlaying())
                player.pause();
            updatePlaybackViews();
            if(viewUpdateTimer!=null)
            {
                viewUpdateTimer.cancel();
                viewUpdateTimer = null;
            }
        }
    }

    /**
     * Returns the view components to their default state.
     */
    private void resetPlaybackViews()
    {
        playPauseButton.setVisibility(View.INVISIBLE);
        playPauseButton.setSelected(false);
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        elapsedTimeView.setText(formatTimeValue(0));
        totalTimeView.setText(formatTimeValue(0));
    }

    /**
     * Updates the view components based on the current playback state.
     */
    private void updatePlaybackViews()
    {
        if(isPrepared)
        {
            playPauseButton.setSelected(player.isPlaying());
            elapsedTimeView.setText(formatTimeValue(player.getCurrentPosition()));
            seekBar.setProgress(player.getCurrentPosition());
        }
    }

    /**
     * Returns a formatted time string for a certain number of milliseconds. Always at least
     * shows minutes and seconds, and hours are also shown if needed.
     *
     * @param ms The time period in milliseconds
     * @return A formatted string like "1:30:05"
     */
    private String formatTimeValue(int ms)
    {
        // Worked example: 5405000 ms gives 1 hour, then 1800000 ms gives 30 minutes, then 5
        // seconds, so "1:30:05"; 95000 ms gives "1:35". Leftover milliseconds are dropped.
        int hrs = (int)TimeUnit.MILLISECONDS.toHours(ms);
        ms -= TimeUnit.HOURS.toMillis(hrs);
        int mins = (int)TimeUnit.MILLISECONDS.toMinutes(ms);
        ms -= TimeUnit.MINUTES.toMillis(mins);
        int secs = (int)TimeUnit.MILLISECONDS.toSeconds(ms);
        if(hrs > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hrs, mins, secs);
        else
            return String.format(Locale.US, "%d:%02d", mins, secs);
    }

    /**
     * Records the playback position for the current content item.
     */
    private void updateUserState()
    {
        // If the user is at the absolute beginning or end of the content item, indicate
        // that we should start from the beginning next time.
        int playbackPos = player.getCurrentPosition();
        // A position this close to the start or end is stored as 0, meaning a restart.
        if(playbackPos < MINIMUM_PLAY_TIME_FOR_RESUME ||
           playbackPos > (player.getDuration() - MINIMUM_PLAY_TIME_FOR_RESUME))
            playbackPos = 0;

        UserStateManager.getInstance().setPlaybackPositionForContentItem(playerContentItem,
                playbackPos);
    }

    /**
     * A Timer task that will run in a background thread and periodically initiate
     * UI refreshes on the main thread.
     */
    private class ViewUpdateTask extends TimerTask
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run()
        {
            // Runs on the timer thread; once the fragment is detached the activity is null and the
            // tick is skipped, and views are only touched from the UI thread.
            final Activity activity = getActivity();
            if(activity==null || isSeeking)
                return;
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updatePlaybackViews();
                }
            });
        }
    }
}
