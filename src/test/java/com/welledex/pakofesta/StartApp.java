package com.welledex.pakofesta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welledex.pakofesta.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The start command (see README): starts the app as a phone's launcher would, against the
 * content-server stand-in, follows an optional app:// link (-Dlink=...) the way the app follows
 * links, then prints what the screen shows and saves a picture of it as target/screen.png (or in
 * the -Dbuild.dir folder).
 * Not part of the normal test run: its name matches no test pattern.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp extends AppTestCase
{
    @Test
    public void start() throws Exception
    {
        // What a phone's decoder knows of a source: a readable file's real length; any other source
        // (a stream this machine can't reach) never prepares, and the player reports an I/O error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try
            {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new File((String) ReflectionHelpers.getField(source, "dataSource")));
                return new ShadowMediaPlayer.MediaInfo((int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0);
            }
            catch (Exception unreadable)
            {
                return new ShadowMediaPlayer.MediaInfo(0, -1);
            }
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.getHandler().post(() -> {
            if (shadow.getState() == ShadowMediaPlayer.State.PREPARING && shadow.getMediaInfo().getPreparationDelay() < 0)
                shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app(), HomeActivity.class);
        Activity screen = launch(HomeActivity.class, launcher);
        String link = System.getProperty("link", "");
        if (link.length() > 0)
        {
            ((AppActivity) screen).launchUri(Uri.parse(link));
            settle();
            if (org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null)
                screen = followStartedActivity(screen);
        }
        // the time a phone's screen takes to show what was posted (the map fades in after 100 ms)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        System.out.println("=== " + screen.getClass().getSimpleName() + ": "
            + ((AppActivity) screen).getSupportActionBar().getTitle());
        View root = screen.getWindow().getDecorView();
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File(System.getProperty("build.dir", "target"), "screen.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("=== picture: " + file.getAbsolutePath());
    }

    private static void print(View view)
    {
        // only what is on the screen: not hidden, not scrolled or clipped out of sight (Robolectric's
        // WebView is laid out at no size and draws nothing, so a shown one prints its page's text)
        if (!view.isShown() || !(view instanceof WebView || view.getGlobalVisibleRect(new Rect())))
            return;
        // the page the app loaded into a web view, printed as its text, tags removed
        ShadowWebView.LoadDataWithBaseURL page = view instanceof WebView
            ? org.robolectric.Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL() : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText().toString().trim());
        else if (page != null)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + android.text.Html.fromHtml(page.data).toString().replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim());
        else if (view.isClickable() && view.getContentDescription() != null)
            System.out.println("  [" + view.getClass().getSimpleName() + "] (" + view.getContentDescription() + ")");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
