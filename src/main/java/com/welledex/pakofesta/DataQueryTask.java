package com.welledex.pakofesta;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.service.DataUpdateService;

/**
 * An async task which queries the local data store. It will ensure that the local store exists
 * before starting the query, and will attempt to download a new data set if the local store is empty.
 */
public abstract class DataQueryTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = "DataQueryTask";
    private boolean failed = false;

    /**
     * Runs on the background thread; never called when populating an empty store failed.
     */
    protected abstract Result doQuery(DaoSession daoSession, Params... params);

    @Override
    protected Result doInBackground(Params... params) {
        DataStoreManager dsm = DataStoreManager.getInstance();
        DaoSession daoSession = dsm.getDataAccessSession();

        //Fetch a data set if we don't have one yet
        if (dsm.getDatasetTimestamp() == 0) {
            Log.i(TAG, "Empty data store. Running forced update before query can proceed.");
            DataUpdateService dus = new DataUpdateService();
            try {
                dus.updateDataSet();
            } catch (Exception e) {
                Log.e(TAG, "The query cannot be executed because the data store is empty and could not be populated.", e);
                failed = true;
                // Cancelling makes onCancelled run on the UI thread instead of onPostExecute;
                // failed is set first so it can show the message.
                cancel(false);
            }
        }

        //Execute the query
        return failed ? null : doQuery(daoSession, params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // onCancelled also runs for an ordinary cancel; the flag limits the toast to the populate
        // failure.
        if (failed) {
            Toast.makeText(App.getContext(),
                "The data store is empty and could not be populated. Are you online?",
                Toast.LENGTH_LONG).show();
        }
    }
}
