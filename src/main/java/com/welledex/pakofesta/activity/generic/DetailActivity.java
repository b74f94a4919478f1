package com.welledex.pakofesta.activity.generic;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Model;
import com.welledex.pakofesta.widget.AutoResizeTextView;

/**
 * Base activity class for displaying the details of a model object.
 */
public abstract class DetailActivity<T extends Model> extends AppActivity {
    /**
     * Stays null until a subclass calls setEntity; the reload and getter paths treat null as "not
     * loaded yet".
     */
    private T entity;
    protected AutoResizeTextView titleView;
    protected AutoResizeTextView subtitleView;
    protected WebView webView;
    protected ViewGroup optionsGroup;

    /**
     * Views are looked up before loadData runs, because loadData may call setEntity and so
     * updateDisplay, which reads these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // An empty title stops the action bar from showing the activity label over the detail
        // header.
        actionBar.setTitle("");
        setContentView(R.layout.activity_detail);
        titleView = (AutoResizeTextView) findViewById(R.id.detail_title);
        subtitleView = (AutoResizeTextView) findViewById(R.id.detail_subtitle);
        webView = (WebView) findViewById(R.id.web_view);
        optionsGroup = (ViewGroup) findViewById(R.id.options_group);

        titleView.setMinTextSize(10.0f);
        subtitleView.setMinTextSize(10.0f);

        // The Client routes link taps through shouldOverrideUriLoading and forwards the page start
        // and finish events to the overridable hooks below.
        webView.setWebViewClient(new Client());
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the WebView ignore its cache, so every load goes to the source.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //Immediately load the data requested.
        loadData(getIntent().getData());
    }

    /**
     * The default behavior of this is to refresh the entity data and update the UI if possible.
     */
    protected void onDataSetUpdated() {
        // Before the first setEntity there is nothing to refresh, so only the superclass handler
        // runs.
        if(entity != null) {
            reloadData(getIntent().getData(), entity);
        }
        super.onDataSetUpdated();
    }

    /**
     * Access the model object corresponding to the currently displayed content.
     */
    public final T getEntity() {
        return entity;
    }

    /**
     * Set the model object to be displayed.
     */
    public final void setEntity(T entity) {
        // A null entity is stored but leaves the current display as it is.
        this.entity = entity;
        if(entity != null) {
            //Update the view with the loaded entity data
            updateDisplay(entity);
        }
    }

    /**
     * Subclasses must implement this to retrieve the underlying object to be rendered.
     */
    protected abstract void loadData(Uri dataUri);

    /**
     * Subclasses must implement this to update the UI to show fresh entity data
     */
    protected abstract void updateDisplay(T entity);

    /**
     * Override this to provide custom handling behavior for when the WebView tries to navigate to a
     * new URI.  The default behavior is to simply hand the URI off to launchUri.  Return true if
     * this is a URI you want the app to handle, or false to let the WebView load it.
     */
    protected boolean shouldOverrideUriLoading(Uri uri) {
        // By default every link goes to launchUri and the WebView itself never navigates away from
        // the loaded content.
        launchUri(uri);
        return true;
    }

    /**
     * Override this to do extra handling when page loads in the WebView start.  By default this
     * method does nothing.
     */
    protected void onPageStarted(String url, Bitmap favicon) {
    }

    /**
     * Override this to do extra handling when page loads in the WebView finish.  By default this
     * method does nothing.
     */
    protected void onPageFinished(String url) {
    }

    private class Client extends WebViewClient {
        /**
         * Returning false lets the WebView load the URL itself; true means the activity has
         * handled it.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            Uri uri = Uri.parse(urlStr);
            if(uri == null) {
                Log.e(DetailActivity.this.getClass().getSimpleName(), "Unable to parse URL requested in WebView: "+urlStr);
                return false; //Shouldn't happen
            }
            return shouldOverrideUriLoading(uri);
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DetailActivity.this.onPageStarted(url, favicon);
        }
        public void onPageFinished(WebView view, String url) {
            DetailActivity.this.onPageFinished(url);
        }
    }

    /**
     * Refreshes the entity data and updates the UI (if possible).  If the refresh fails, the
     * activity is automatically closed.
     */
    protected void reloadData(Uri uri, T entity) {
        // Any exception from refresh or from redrawing closes the screen rather than leaving stale
        // or partial data shown.
        try {
            entity.refresh();
            updateDisplay(entity);
        }
        catch(Exception ex) {
            finish();
        }
    }
}
