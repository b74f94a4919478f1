/*
 * Drives the content item screen through the AppTestCase helpers: each test opens an app link to
 * an item of the sample data set, lets background loading settle, then checks what is shown and
 * what the screen starts. Audio tests first register, with Robolectric's media player, either
 * media info or a failure for the path the item's audio is played from, so the clip has a known
 * length of 61 s. They then check playback positions through the player fragment and
 * UserStateManager, and check cleanup by watching Timer threads. Image tests go from the artist
 * screen's inline pager into the gallery.
 */
package com.welledex.pakofesta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.activity.ContentItemActivity;
import com.welledex.pakofesta.fragment.content.ContentFragment;
import com.welledex.pakofesta.model.ContentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentItemTest extends AppTestCase
{
    /**
     * Builds a view intent for the app link and pins it to the content item screen, so the screen
     * is launched directly instead of being resolved from the link.
     */
    private static Intent link(String uri)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app(), ContentItemActivity.class);
    }

    @Test
    public void videoPlayStartsThePlayerIntentWithTheVideoId() throws Exception
    {
        // Item 4 is expected to be a video, so its play button must be visible.
        ContentItemActivity activity = launch(ContentItemActivity.class, link("app://content/4"));
        assertEquals("Taverna Trio Live", activity.getSupportActionBar().getTitle());
        View play = activity.findViewById(R.id.play_button);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Play must start an external view intent, not play inside the app; the intent's data
        // carries the video id in its v query parameter.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("aqz-KE-bpKQ", player.getData().getQueryParameter("v"));
    }

    @Test
    public void audioPlaysPausesSeeksAndResumesOnReopen() throws Exception
    {
        // The phone's part: media info (a 61 s clip) for the item's downloaded asset file only.
        File asset = new File(app().getDir("assets", 0), "audio/chime.wav");
        // The media info is keyed by the absolute path of the downloaded asset, so only playback
        // from that file gets the 61000 ms duration; the second argument is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getAbsolutePath()),
            new ShadowMediaPlayer.MediaInfo(61000, 0));

        // open keeps the controller so that this screen can later be paused, stopped and destroyed
        // as a real one would be.
        ActivityController<ContentItemActivity> first = open("app://content/5");
        assertTrue("the asset is downloaded", asset.isFile());
        Activity activity = first.get();
        final TextView elapsed = (TextView) activity.findViewById(R.id.elapsed_time);
        // 61000 ms is 61 s, shown as minutes:seconds, hence 1:01.
        assertEquals("1:01", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        assertEquals("0:00", elapsed.getText().toString());

        View button = activity.findViewById(R.id.play_pause_button);
        // Playing marks the button selected and pausing clears it, which is how the test reads the
        // player state.
        button.performClick();
        assertTrue(button.isSelected());
        // Moves the main looper's clock 10 s ahead so the player's position advances; waitForText
        // then idles until the elapsed label shows 0:10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitForText(elapsed, "0:10");

        // Tap the middle of the seek bar, then pause: 0:30, and time passing while paused is not played.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        // x is the centre of the track between the paddings: for a 61 s clip that maps to about
        // 30.5 s, which is shown as 0:30.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        // A down and an up at the same x make a tap, which a SeekBar treats as a jump to that
        // point.
        touch(seekBar, MotionEvent.ACTION_DOWN, x);
        touch(seekBar, MotionEvent.ACTION_UP, x);
        idle();
        button.performClick();
        assertFalse(button.isSelected());
        assertEquals("0:30", elapsed.getText().toString());
        // Ten more seconds pass while paused; the reopened screen must still resume at 0:30, so
        // this time must not count as played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The screen goes through pause, stop and destroy, as when the user leaves; the position
        // the reopened screen resumes from must come from this.
        first.pause().stop().destroy();

        // Reopened, the item plays on from where it stopped.
        Activity again = open("app://content/5").get();
        // No clock advance happens before the wait, so reaching 0:30 means playback resumed from
        // the position stored for this item.
        again.findViewById(R.id.play_pause_button).performClick();
        waitForText((TextView) again.findViewById(R.id.elapsed_time), "0:30");
    }

    @Test
    public void nextAudioItemStartsAtItsOwnPositionAndThePreviousKeepsItsOwn() throws Exception
    {
        // Adds audio item 15 to the served data set. Its url is registered below as its own 61 s
        // source, so both items can be played.
        serveEditedDataset(data -> data.getJSONArray("contentItems").put(new org.json.JSONObject(
            "{id: 15, type: 'audio', name: 'Taverna Trio Encore', url: 'https://www.example.org/encore.mp3', displayOrder: 4}")));
        File asset = new File(app().getDir("assets", 0), "audio/chime.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(61000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.example.org/encore.mp3"),
            new ShadowMediaPlayer.MediaInfo(61000, 0));
        // As AppStartTest shows, the store starts empty, so opening this screen installs the
        // edited data set served above.
        ContentItemActivity activity = open("app://content/5").get();
        TextView elapsed = (TextView) activity.findViewById(R.id.elapsed_time);
        activity.findViewById(R.id.play_pause_button).performClick();
        // Plays item 5 for 20 s of looper time before the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitForText(elapsed, "0:20");

        // The same player screen is handed the next item while the first plays
        ContentFragment player = (ContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.primary_content_group);
        ContentItem sample = player.getContentItem();
        // Hands item 15 to the same fragment while item 5 is playing. The fragment must store item
        // 5's position and start item 15 from its own position.
        player.setContentItem(DataStoreManager.getInstance().getDataAccessSession().getContentItemDao().load(15L));
        idle();
        // The duration label must already show the new item's length.
        assertEquals("1:01", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second gives 0:01, showing that item 15 did not carry on from item 5's 0:20.
        waitForText(elapsed, "0:01");
        // Positions are kept in milliseconds. Dividing by 1000 checks that item 5 kept its 20 s,
        // whatever extra milliseconds were played.
        assertEquals(20, UserStateManager.getInstance().getPlaybackPositionForContentItem(sample) / 1000);
    }

    @Test
    public void audioThatCannotBeOpenedLeavesTheScreenWithoutAPlayer() throws Exception
    {
        File asset = new File(app().getDir("assets", 0), "audio/chime.wav");
        // Opening the asset path throws an IOException, so the player never gets prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(asset.getAbsolutePath()), new IOException("unreadable"));
        // As on a phone, a player used in the wrong state fails
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));

        Activity activity = open("app://content/5").get();
        assertEquals("Taverna Trio Sample", ((ContentItemActivity) activity).getSupportActionBar().getTitle());
        // The title is still shown, but the play control is INVISIBLE, leaving nothing to press.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play_pause_button).getVisibility());
    }

    @Test
    public void audioViewUpdatesStopWhenFocusIsLostForGoodAndTheScreenIsLeft() throws Exception
    {
        File asset = new File(app().getDir("assets", 0), "audio/chime.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(61000, 0));
        ActivityController<ContentItemActivity> screen = open("app://content/5");
        // Takes a snapshot of the Timer threads before play. Play must add at least one new one,
        // and that is how the view updates are detected here.
        final Set<Thread> earlier = timerThreads();
        screen.get().findViewById(R.id.play_pause_button).performClick();
        // containsAll is false once a thread exists that was not in the snapshot.
        assertFalse(earlier.containsAll(timerThreads()));

        // Another app takes the audio for good (a call, another player), then the user leaves
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener the app last gave the audio manager, reporting a permanent loss of
        // audio focus.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        screen.pause().stop().destroy();
        // Passes once every Timer thread still alive was already alive before play, so the update
        // timer must end; waitFor allows 20 s.
        waitFor(new Callable<Boolean>() { public Boolean call()
        {
            return earlier.containsAll(timerThreads());
        } });
    }

    @Test
    public void inlineImageTapOpensTheGalleryAtTheImageShown() throws Exception
    {
        // Artist 1's screen holds the inline image pager whose image tap opens the gallery.
        Activity artist = launch(ArtistActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("app://artist/1")).setClass(app(), ArtistActivity.class));
        ViewPager inline = (ViewPager) artist.findViewById(R.id.view_pager);
        // Moves the inline pager to its second page, the one the gallery must open at.
        inline.setCurrentItem(1, false);
        page(inline, "img/trio-stage.png").performClick();

        Activity gallery = followStartedActivity(artist);
        assertTrue(gallery instanceof ContentItemActivity);
        // The gallery link adds the index of the image that was shown, 1 here, to the link of
        // content item 3.
        assertEquals("app://content/3?index=1", gallery.getIntent().getDataString());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // The gallery has two images, and its pager must already be at the tapped one.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A tap in the gallery itself opens nothing more.
        page(pager, "img/trio-stage.png").performClick();
        // Null means the tap in the gallery started no activity.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void textShowsTheItemsHtml() throws Exception
    {
        Activity activity = launch(ContentItemActivity.class, link("app://content/7"));
        TextView text = (TextView) activity.findViewById(R.id.text_view);
        assertEquals("Pork and cabbage dumplings, vegetarian dumplings, spring onion pancakes.",
            text.getText().toString().trim());
        // Exactly one StyleSpan means the bold or italic markup in the item's HTML became styling,
        // not visible tags.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class).length);
    }

    /**
     * Works like launch, but returns the controller so a test can drive the later lifecycle steps
     * itself.
     */
    private static ActivityController<ContentItemActivity> open(String uri) throws Exception
    {
        ActivityController<ContentItemActivity> controller =
            Robolectric.buildActivity(ContentItemActivity.class, link(uri)).setup();
        settle();
        return controller;
    }

    /** The live threads of java.util.Timer objects. */
    private static Set<Thread> timerThreads()
    {
        Set<Thread> threads = new HashSet<Thread>();
        // java.util.Timer names its threads Timer- followed by a number. Only live threads with
        // that name are collected.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-") && thread.isAlive())
                threads.add(thread);
        return threads;
    }

    private static View page(ViewPager pager, String fileName)
    {
        // Finds the page whose tag is the Image with this file name. If there is none it throws,
        // so the failure names the missing file.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((com.welledex.pakofesta.model.Image) pager.getChildAt(i).getTag()).getFileName().equals(fileName))
                return pager.getChildAt(i);
        throw new AssertionError("no page for " + fileName);
    }

    private static void touch(View view, int action, float x)
    {
        long now = SystemClock.uptimeMillis();
        // The event is at x, halfway down the view, with no meta keys. The down time and the event
        // time are the same.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // Hands the event back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private static void waitForText(final TextView view, final String text) throws Exception
    {
        // Polls through waitFor, so the main looper keeps running and the 20 s limit applies.
        waitFor(new Callable<Boolean>() { public Boolean call()
        {
            return view.getText().toString().equals(text);
        } });
    }
}
