package com.welledex.pakofesta.activity.generic;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Model;

/**
 * Base for activities for which the content is expected to be provided as HTML.
 */
public abstract class HtmlContentActivity<T extends Model> extends AppActivity {
    /**
     * Stays null until a subclass calls setEntity.
     */
    private T entity;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Do initial layout
        setContentView(R.layout.activity_html_content);
        // Views are looked up before loadData runs, because loadData may call setEntity and so
        // updateDisplay.
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The Client routes link taps through shouldOverrideUriLoading and forwards page events to
        // the hooks below.
        webView.setWebViewClient(new Client());
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the WebView ignore its cache, so every load goes to the source.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //Immediately load the data requested
        loadData(getIntent().getData());
    }

    /**
     * The default behavior is to refresh the entity data and update the UI if possible.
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
     * Subclasses must implement this to update the web view to show fresh entity data
     */
    protected abstract void updateDisplay(T entity);

    protected final WebView getWebView() {
        return webView;
    }

    /**
     * Override this to provide custom handling behavior for when the WebView tries to navigate to a
     * new URI.  The default behavior is to simply hand the URI off to launchUri.  Return true if
     * this is a URI you want the app to handle, or false to let the WebView load it.
     */
    protected boolean shouldOverrideUriLoading(Uri uri) {
        // By default every link goes to launchUri and the WebView never navigates away from the
        // loaded page.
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
     * The default behavior of this hides the progress bar once the page gets loaded.
     * @param url The URL of the page that loaded
     */
    protected void onPageFinished(String url) {
        // This is the only place the progress bar is hidden, so an override that does not call
        // super leaves it showing.
        progressBar.setVisibility(View.GONE);
    }

    private class Client extends WebViewClient {
        /**
         * Returning false lets the WebView load the URL itself; true means the activity has
         * handled it.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            Uri uri = Uri.parse(urlStr);
            if(uri == null) {
                Log.e(HtmlContentActivity.this.getClass().getSimpleName(), "Unable to parse URL requested in WebView: "+urlStr);
                return false; //Shouldn't happen
            }
            return shouldOverrideUriLoading(uri);
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            HtmlContentActivity.this.onPageStarted(url, favicon);
        }
        public void onPageFinished(WebView view, String url) {
            HtmlContentActivity.this.onPageFinished(url);
        }
    }

    /**
     * By default, this refreshes the entity data and updates the UI (if possible).  If the refresh
     * fails, the activity is automatically closed.
     */
    protected void reloadData(Uri uri, T entity) {
        // Any exception from refresh or from redrawing closes the screen.
        try {
            entity.refresh();
            updateDisplay(entity);
        }
        catch(Exception ex) {
            finish();
        }
    }
}
