package com.welledex.pakofesta;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.welledex.pakofesta.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

public class SettingsTest extends AppTestCase
{
    @After
    public void restoreConnector() throws Exception
    {
        // Clears the replacement connector after every test, so a later test does not inherit the
        // dead loopback address.
        setStatic(ServiceConnector.class, "defaultConnector", null);
    }

    /** Points the app at a loopback port where nothing listens, as with the server down. */
    private static void serverUnreachable() throws Exception
    {
        // Port 0 lets the system pick a free port on the loopback address. Closing the socket
        // right away leaves that port with no listener, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        setStatic(ServiceConnector.class, "defaultConnector",
            new ServiceConnector(Uri.parse("http://127.0.0.1:" + socket.getLocalPort())));
    }

    private static HomeActivity openSettings() throws Exception
    {
        return launch(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app://section/settings")));
    }

    private static String checkNow(HomeActivity settings) throws Exception
    {
        // settle() runs the background check and the toast it posts, so the latest toast read
        // afterwards belongs to this click.
        settings.findViewById(R.id.check_now_button).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checkNowWithNothingNewSaysUpToDate() throws Exception
    {
        assertEquals("The data is already up to date.", checkNow(openSettings()));
    }

    @Test
    public void checkNowInstallsANewerDataSetFetchingOnlyNewAndChangedAssets() throws Exception
    {
        // The label's text is read before the update, so it can be compared once the update has
        // run.
        HomeActivity settings = openSettings();
        TextView lastModified = (TextView) settings.findViewById(R.id.last_modified);
        String before = lastModified.getText().toString();
        final byte[] css = "body { color: navy; }\n".getBytes("UTF-8"), extra = "h1 { margin: 0; }\n".getBytes("UTF-8");
        File dir = serveEditedDataset(data -> {
            // Raising ts by 86400 makes the served data set newer than the installed one, so
            // check-now has something to install.
            data.put("ts", data.getInt("ts") + 86400);
            // Asset 1 gets the hash and length of the new stylesheet, so it counts as changed; the
            // 22 bytes of css give a length of 22.
            data.getJSONArray("assets").getJSONObject(1).put("contentHash", md5(css)).put("length", css.length);
            data.getJSONArray("assets").put(new JSONObject().put("filename", "html/extra.css")
                .put("contentHash", md5(extra)).put("length", extra.length));
        });
        // Only the two files to fetch are served; a request for any other asset fails the update.
        File served = new File(dir, "assets");
        // Empties every subfolder of the served assets folder, so only the files written next
        // exist on the server.
        for (File sub : served.listFiles())
            for (File file : sub.listFiles())
                file.delete();
        Files.write(new File(served, "html/default.css").toPath(), css);
        Files.write(new File(served, "html/extra.css").toPath(), extra);
        // An interrupted earlier download of the changed file is resumed.
        Files.write(new File(DataStoreManager.getInstance().getDownloadCacheDirectory(), md5(css)).toPath(),
            Arrays.copyOf(css, 5));

        // The success toast can only appear if the resumed file and the new file were both fetched
        // from the two served files.
        assertEquals("The data has been updated successfully.", checkNow(settings));
        DataStoreManager dsm = DataStoreManager.getInstance();
        assertArrayEquals(css, Files.readAllBytes(dsm.getAssetFile("html/default.css").toPath()));
        assertArrayEquals(extra, Files.readAllBytes(dsm.getAssetFile("html/extra.css").toPath()));
        // The last-modified label must show a different value once the newer data set is
        // installed.
        assertNotEquals(before, lastModified.getText().toString());
    }

    @Test
    public void checkNowWithTheServerDownSaysUnable() throws Exception
    {
        HomeActivity settings = openSettings();
        serverUnreachable();
        assertEquals("Unable to update the data.", checkNow(settings));
    }

    @Test
    public void noCheckAtStartWhenAutomaticUpdatesAreOff() throws Exception
    {
        // The click turns automatic updates off in the settings screen.
        openSettings().findViewById(R.id.updates_enabled).performClick();
        // UpdateCheck is reset to 0, so any check made at the next start would leave a nonzero
        // time behind.
        App.getPreferences().edit().putLong("UpdateCheck", 0).commit();
        // Resetting the app state simulates a fresh start, so opening settings again runs the
        // startup logic.
        resetAppState();
        openSettings();
        assertEquals(0, App.getLastUpdateCheck());
    }

    @Test
    public void emptyStoreThatCannotBeFilledClosesTheDialogAndSaysSo() throws Exception
    {
        // The server is made unreachable before the first launch, so the initial fill of the empty
        // store fails.
        serverUnreachable();
        openSettings();
        // Every dialog shown during the launch must be closed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse("a dialog still blocks the app", dialog.isShowing());
        assertEquals("The data store is empty and could not be populated. Are you online?",
            ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the lowercase hex MD5 of the bytes. That is 32 characters, two per digest byte, and
     * %02x keeps a leading zero.
     */
    private static String md5(byte[] data) throws Exception
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
