/*
 * Tests how the data store installs, updates and empties the data set served by the content server
 * from AppTestCase. An empty store is filled when the first query runs. An update is one run of
 * the update service against a served copy of the data set, edited for each test. Results are read
 * back through new DAO sessions and from the asset files on disk. Together the tests cover
 * timestamp checks, removal of dropped items and assets, rollback of a malformed update, resumed
 * downloads and assets that swap content.
 */
package com.welledex.pakofesta;

import android.content.Intent;
import android.net.Uri;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.SearchResult;
import com.welledex.pakofesta.service.DataUpdateService;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataUpdateTest extends AppTestCase
{
    /**
     * This is the ts of the sample dataset.json; edits add 60 to it to make a newer data set.
     */
    private static final int SAMPLE_TS = 1801353600;

    /** Runs a query as the screens do, which first fills an empty store; returns its session. */
    private static DaoSession query() throws Exception
    {
        // The one-element array lets the anonymous task hand out its result. It stays null until
        // onPostExecute runs on the main looper.
        final DaoSession[] done = new DaoSession[1];
        new DataQueryTask<Void, Void, DaoSession>()
        {
            // The query itself does nothing. What the test needs is the session the task passes
            // in, which comes after an empty store has been filled.
            protected DaoSession doQuery(DaoSession session, Void... params) { return session; }
            protected void onPostExecute(DaoSession session) { done[0] = session; }
        }.execute();
        // waitFor idles the main looper, which is where onPostExecute gets to run.
        waitFor(() -> done[0] != null);
        return done[0];
    }

    /** Runs the update service as AppActivity starts it. */
    private static void update()
    {
        // The explicit intent names the service class, which runService loads and runs through
        // create, handleIntent and destroy.
        runService(new Intent(app(), DataUpdateService.class));
    }

    private static Artist freshArtist(long id)
    {
        // Uses a new session rather than the shared one, so nothing the shared session loaded
        // before an update is reused.
        return DataStoreManager.getInstance().getNewDataAccessSession().getArtistDao().load(id);
    }

    @Test
    public void queryOnAnEmptyStoreInstallsTheDataSetWithItsAssets() throws Exception
    {
        DaoSession session = query();
        DataStoreManager dsm = DataStoreManager.getInstance();
        // Id 1 and the sample timestamp show that the served data set was installed into the empty
        // store.
        assertEquals(1, dsm.getDatasetId());
        assertEquals(SAMPLE_TS, dsm.getDatasetTimestamp());

        Artist trio = session.getArtistDao().load(1L);
        assertEquals("Taverna Trio", trio.getName());
        assertEquals(2, trio.getCategories().size());
        assertEquals(3, trio.getContentItemRefs().size());
        assertEquals(2, trio.getSessionRefs().size());
        assertEquals(2, session.getVenueDao().load(1L).getScheduleDays().size());
        assertEquals("site", session.getMapDao().load(1L).getTags().get(0).getTag());

        Set<String> searchTypes = new HashSet<String>();
        // The host of each search link names its kind, and each of the nine kinds must be present.
        for (SearchResult result : session.getSearchResultDao().loadAll())
            searchTypes.add(Uri.parse(result.getSearchLinkUrl()).getHost());
        assertEquals(new HashSet<String>(Arrays.asList("attraction", "event", "artist", "info",
            "map-marker", "organiser", "session", "story", "venue")), searchTypes);

        JSONArray assets = new JSONObject(new String(Files.readAllBytes(
            new File(SAMPLE_DATASET, "dataset.json").toPath()), "UTF-8")).getJSONArray("assets");
        // Every asset listed in dataset.json must be on disk at its installed path with the listed
        // length, and there must be exactly one Asset row per listed asset.
        for (int i = 0; i < assets.length(); i++)
        {
            File file = dsm.getAssetFile(assets.getJSONObject(i).getString("filename"));
            assertEquals(file.getPath(), assets.getJSONObject(i).getLong("length"), file.length());
        }
        assertEquals(assets.length(), session.getAssetDao().count());
    }

    @Test
    public void newerDataSetRemovesDroppedItemsAndAssets() throws Exception
    {
        query();
        File dropped = DataStoreManager.getInstance().getAssetFile("audio/chime.wav");
        assertTrue(dropped.isFile());
        serveEditedDataset(data -> {
            data.put("ts", SAMPLE_TS + 60);
            // Drops the fourth artist, which must be id 4 as asserted below, and the first asset,
            // which the test expects to be the chime file checked above.
            data.getJSONArray("artists").remove(3);
            data.getJSONArray("assets").remove(0);
        });
        update();

        assertEquals(SAMPLE_TS + 60, DataStoreManager.getInstance().getDatasetTimestamp());
        // Artist 4 is gone while artist 3 remains, so only the dropped items are removed.
        assertNull(freshArtist(4));
        assertNotNull(freshArtist(3));
        assertFalse(dropped.exists());
    }

    @Test
    public void dataSetWithTheSameTimestampIsNotInstalled() throws Exception
    {
        query();
        // The ts is unchanged, so the update must be skipped and artist 4 must remain.
        serveEditedDataset(data -> data.getJSONArray("artists").remove(3));
        update();

        assertNotNull(freshArtist(4));
    }

    @Test
    public void malformedDataSetRollsBackTheWholeUpdate() throws Exception
    {
        query();
        serveEditedDataset(data -> {
            data.put("ts", SAMPLE_TS + 60);
            data.getJSONArray("artists").remove(3);
            // A plain string where the question's options are expected makes the data set
            // malformed. The timestamp, artist 4 and the question's 4 options must all stay as
            // before.
            data.getJSONArray("surveyQuestions").getJSONObject(1).put("options", "Radio");
        });
        update();

        assertEquals(SAMPLE_TS, DataStoreManager.getInstance().getDatasetTimestamp());
        assertNotNull(freshArtist(4));
        assertEquals(4, DataStoreManager.getInstance().getNewDataAccessSession()
            .getSurveyQuestionDao().load(2L).getOptions().size());
    }

    private static byte[] read(File file) throws Exception
    {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void resumedDownloadAnsweredWithTheWholeAssetKeepsOnlyThatAsset() throws Exception
    {
        // The range of a resumed request is lost on the way, so the server sends the whole file
        setStatic(ServiceConnector.class, "defaultConnector",
            new ServiceConnector(Uri.parse("http://127.0.0.1:" + server().getPort()))
            {
                public HttpUriRequest newRequestForAsset(String remoteStorageId, long byteOffset)
                {
                    return newRequestForAsset(remoteStorageId);
                }
            });
        byte[] css = read(new File(SAMPLE_DATASET, "assets/html/default.css"));
        // Leaves the first 5 bytes of default.css as a partial download under this cache name. The
        // installed asset must equal the whole file, not 5 bytes followed by the whole file.
        Files.write(new File(DataStoreManager.getInstance().getDownloadCacheDirectory(),
            "b89445bd317c5ba16be7b51a40bb43f4").toPath(), Arrays.copyOf(css, 5));
        query();

        assertArrayEquals(css, read(DataStoreManager.getInstance().getAssetFile("html/default.css")));
    }

    @Test
    public void assetsThatSwapTheirContentBothGetTheirNewContent() throws Exception
    {
        query();
        serveEditedDataset(data -> {
            data.put("ts", SAMPLE_TS + 60);
            // Assets 1 and 3 swap their hash and length. The copy keeps css's old values, because
            // css is changed first.
            JSONObject css = data.getJSONArray("assets").getJSONObject(1), html = data.getJSONArray("assets").getJSONObject(3);
            JSONObject oldCss = new JSONObject(css.toString());
            css.put("contentHash", html.getString("contentHash")).put("length", html.getLong("length"));
            html.put("contentHash", oldCss.getString("contentHash")).put("length", oldCss.getLong("length"));
        });
        update();

        DataStoreManager dsm = DataStoreManager.getInstance();
        assertEquals(SAMPLE_TS + 60, dsm.getDatasetTimestamp());
        // After the update each path must hold the other file's bytes.
        assertArrayEquals(read(new File(SAMPLE_DATASET, "assets/html/program.html")), read(dsm.getAssetFile("html/default.css")));
        assertArrayEquals(read(new File(SAMPLE_DATASET, "assets/html/default.css")), read(dsm.getAssetFile("html/program.html")));
    }

    @Test
    public void assetWithoutExtensionInAFolderWithADotIsInstalled() throws Exception
    {
        // Copies the css asset entry under a name that has no extension and whose folder has a dot
        // in it.
        File dir = serveEditedDataset(data -> data.getJSONArray("assets").put(new JSONObject(
            data.getJSONArray("assets").getJSONObject(1).toString()).put("filename", "html/v1.2/default")));
        byte[] css = read(new File(SAMPLE_DATASET, "assets/html/default.css"));
        // The served copy has no such folder, so it is made before the css bytes are written
        // there.
        new File(dir, "assets/html/v1.2").mkdir();
        Files.write(new File(dir, "assets/html/v1.2/default").toPath(), css);
        query();

        assertArrayEquals(css, read(DataStoreManager.getInstance().getAssetFile("html/v1.2/default")));
    }

    @Test
    public void storeEmptiedOrResetWhileOpenOpensAgain() throws Exception
    {
        query();
        DataStoreManager dsm = DataStoreManager.getInstance();
        // emptyStore runs while the manager is open. Its session must then see no artists, and the
        // next query refills the store with the sample's 4 artists.
        dsm.emptyStore();
        assertEquals(0, dsm.getDataAccessSession().getArtistDao().count());
        assertEquals(4, query().getArtistDao().count());
        dsm.resetStore();
        // After resetStore the store is empty again, and no query has run to refill it.
        assertEquals(0, dsm.getDataAccessSession().getArtistDao().count());
    }
}
