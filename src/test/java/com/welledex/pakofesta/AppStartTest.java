/*
 * Checks that after the reset in AppTestCase the application object is the app's own class, and
 * that the data store opens with no data set installed: id, timestamp and artist count all zero.
 */
package com.welledex.pakofesta;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestCase
{
    @Test
    public void appStartsAndOpensAnEmptyStore()
    {
        assertTrue(app() instanceof App);
        assertNotNull(App.getContext());
        DataStoreManager dsm = DataStoreManager.getInstance();
        assertNotNull(dsm.getDataAccessSession());
        assertEquals(0, dsm.getDatasetId());
        assertEquals(0, dsm.getDatasetTimestamp());
        assertEquals(0, dsm.getDataAccessSession().getArtistDao().count());
    }
}
