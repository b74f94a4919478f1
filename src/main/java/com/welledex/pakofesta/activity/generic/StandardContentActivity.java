package com.welledex.pakofesta.activity.generic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.fragment.content.AudioContentFragment;
import com.welledex.pakofesta.fragment.content.ContentFragment;
import com.welledex.pakofesta.fragment.content.ImageContentFragment;
import com.welledex.pakofesta.fragment.content.VideoContentFragment;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.Image;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.Model;
import com.welledex.pakofesta.model.Organiser;
import com.welledex.pakofesta.model.Session;
import com.welledex.pakofesta.widget.AutoResizeTextView;
import com.welledex.pakofesta.widget.FavoriteButton;

/**
 * @param <T> The model object that this screen is being used to display
 */
public abstract class StandardContentActivity<T extends Model> extends AppActivity implements View.OnClickListener {
    /**
     * Stays null until setEntity is called.
     */
    private T entity;
    private ViewGroup primaryContentGroup; //Don't access this directly; use getPrimaryContentGroup()
    private ImageView imageView; //Don't access this directly; use getImageView()
    private AutoResizeTextView titleView;
    private AutoResizeTextView subtitleView;
    private TextView photoCreditView;
    private ViewGroup optionsGroup;
    /**
     * Type of the fragment now in the primary content slot. It is null until the first
     * updatePrimaryContentFragment call, which forces a fragment to be created or removed on that
     * call.
     */
    private String primaryContentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Do initial layout
        setContentView(R.layout.activity_standard_content);
        titleView = (AutoResizeTextView) findViewById(R.id.title_view);
        subtitleView = (AutoResizeTextView) findViewById(R.id.subtitle_view);
        photoCreditView = (TextView) findViewById(R.id.photo_credit);
        primaryContentGroup = (ViewGroup) findViewById(R.id.primary_content_group);
        optionsGroup = (ViewGroup) findViewById(R.id.options_group);

        // Both headers may shrink down to 10 text units to fit, but no smaller.
        titleView.setMinTextSize(10.0f);
        subtitleView.setMinTextSize(10.0f);
        // Cleared so the layout's placeholder text is not shown while loadData is still running.
        titleView.setText("");
        subtitleView.setText("");
        // Shown again only by setImage when a credit is present.
        photoCreditView.setVisibility(View.GONE);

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
     * A generic click handler for buttons that send the user somewhere else in the app.
     */
    public void onClick(View view) {
        Object tag = view.getTag();
        // Buttons created without a tag, such as a content item button with a null item, do
        // nothing when tapped.
        if(tag != null) {
            handleButtonClickWithTag(tag);
        }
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
    public void setEntity(T entity) {
        // A null entity is stored but leaves the current display as it is.
        this.entity = entity;
        if(entity != null) {
            //Update the view with the loaded entity data
            updateDisplay(entity);
        }
    }

    /**
     * Subclasses must implement this to retrieve the underlying object(s) to be rendered.
     */
    protected abstract void loadData(Uri dataUri);

    /**
     * Subclasses must implement this to update the UI to show fresh entity data
     */
    protected abstract void updateDisplay(T entity);

    /**
     * Access the group that plays the "cover art" role for the display.
     */
    protected ViewGroup getPrimaryContentGroup() {
        return primaryContentGroup;
    }

    /**
     * Used in conjunction with {@link #getPrimaryContentFragment} to access and update
     * inline-embedded media content.
     * Returns R.id.primary_content_group by default; this should only be overridden if the
     * content layout file for the subclass differs from this superclass.
     */
    protected int getPrimaryContentGroupId() {
        return R.id.primary_content_group;
    }

    /**
     * If necessary, creates an ImageView to function as a default cover image and adds it to the
     * primary content group.
     */
    protected ImageView getImageView() {
        // Created on first use and added to the primary content group once; later calls reuse the
        // same view.
        if(imageView == null) {
            imageView = new ImageView(this);
            primaryContentGroup.addView(imageView);
        }
        return imageView;
    }

    /**
     * Access the view used to render the screen title.
     */
    protected AutoResizeTextView getTitleView() {
        return titleView;
    }

    /**
     * Access the view used to render the screen subtitle.
     */
    protected AutoResizeTextView getSubtitleView() {
        return subtitleView;
    }

    /**
     * A group whose child nodes cause various options or actions to be rendered.
     */
    protected ViewGroup getOptionsGroup() {
        return optionsGroup;
    }

    /**
     * Set the default cover for the display
     */
    protected void setImage(Drawable drawable) {
        getImageView().setImageDrawable(drawable);
    }

    /**
     * Set the primary display image
     */
    protected void setImage(Bitmap bitmap) {
        getImageView().setImageBitmap(bitmap);
    }

    /**
     * Set the cover image for the screen to a model's image.
     * @param image The image data provided by the model
     * @param placeholderResourceId If the model has no image data, use this resource instead
     */
    protected void setImage(Image image, int placeholderResourceId) {
        // Hidden first, so a credit left over from a previous image never stays next to a
        // placeholder or an uncredited image.
        photoCreditView.setVisibility(View.GONE);
        Bitmap bitmap = null;
        if(image != null) {
            // If the file cannot be decoded, bitmap stays null and the placeholder is used, just
            // as when image itself is null.
            bitmap = getAssetDecoder().loadImageAssetBitmap(image.getFileName());
        }
        if(bitmap == null) {
            setImage(getResources().getDrawable(placeholderResourceId));
        }
        else {
            // image is non-null here, since bitmap can only be set when image was non-null.
            String copyright = image.getCopyright();
            if(copyright != null && copyright.length() > 0) {
                photoCreditView.setText("Photo credit: "+copyright);
                photoCreditView.setVisibility(View.VISIBLE);
            }
            setImage(bitmap);
        }
    }

    /**
     * In some cases the screen header will not have a title, so call this to disable rendering
     * of the title and subtitle views.
     */
    protected void setHasTitle(boolean hasTitle) {
        if(hasTitle) {
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
        }
        else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }
    }

    protected void setHasSubtitle(boolean hasSubtitle) {
        if(hasSubtitle) {
            // Only the bottom padding changes: 25 dp with a subtitle and 5 dp without. The left
            // padding is always 5 dp, and the top and right are 0.
            titleView.setPadding(dipsToPixels(5.0f), 0, 0, dipsToPixels(25.0f));
        }
        else {
            titleView.setPadding(dipsToPixels(5.0f), 0, 0, dipsToPixels(5.0f));
        }
    }

    /**
     * Activities in this family sometimes embed a video or audio player in the cover art slot
     * for the screen.  This returns that fragment if present.  It can be manipulated directly
     * to e.g. start or stop media playback.  Subclasses should use this to perform media
     * management tasks if applicable.
     * If a different layout is being used (i.e. getPrimaryContentGroupId() has been overridden),
     * this method may need to be overridden as well.
     * Returns null if no fragment is currently embedded there.
     */
    protected ContentFragment getPrimaryContentFragment() {
        // Whatever fragment occupies this container must be a ContentFragment, or the cast throws.
        return (ContentFragment) getSupportFragmentManager().findFragmentById(getPrimaryContentGroupId());
    }

    /**
     * Causes an inline-embedded media player to appear at the top of the screen.
     * @param contentItem The media content to render
     * @return The fragment rendering the content
     */
    protected ContentFragment updatePrimaryContentFragment(ContentItem contentItem) {
        ContentFragment f = getPrimaryContentFragment();
        // A null item maps to the empty type, which matches no renderer, so any existing fragment
        // is removed.
        String contentType = "";
        if(contentItem != null) {
            contentType = contentItem.getType();
        }
        // The fragment is reused only when one exists and the type is unchanged, for example one
        // video followed by another video.
        if(f == null || primaryContentType == null || !primaryContentType.equals(contentType)) {
            //The content does not use the type of renderer currently in use.  Replace it.
            f = null;
            // An unknown type leaves f null, so the slot ends up empty.
            if(contentType.equals(ContentItem.TYPE_VIDEO)) {
                f = new VideoContentFragment();
            }
            else if(contentType.equals(ContentItem.TYPE_AUDIO)) {
                f = new AudioContentFragment();
            }
            else if(contentType.equals(ContentItem.TYPE_IMAGE)) {
                f = new ImageContentFragment();
            }
            FragmentManager fm = getSupportFragmentManager();
            ContentFragment existingF = getPrimaryContentFragment();
            // Replace when both an old and a new fragment exist, add when only a new one exists,
            // and remove when only the old one exists.
            if(existingF != null && f != null) {
                fm.beginTransaction().replace(getPrimaryContentGroupId(), f).commit();
            }
            else if(f != null) {
                fm.beginTransaction().add(getPrimaryContentGroupId(), f).commit();
            }
            else if(existingF != null) {
                fm.beginTransaction().remove(existingF).commit();
            }
            // Recorded even when no fragment was created, so repeated calls with the same unknown
            // type do not trigger another transaction.
            primaryContentType = contentType;
        }
        if(f != null) {
            // commit only schedules the transaction, so these setters act on the fragment object
            // whether or not it is attached yet.
            f.setInline(true);
            f.setContentItem(contentItem);
        }
        return f;
    }

    protected void addTopMarginToView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views whose layout params carry no margins are left unchanged.
        if(params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
            // Sets the margin to 10 dp rather than adding to the existing value; setLayoutParams
            // makes the change take effect.
            p.topMargin = dipsToPixels(10.0f);
            view.setLayoutParams(p);
        }
    }

    /**
     * Generic method for adding a button to the options area.
     * @param parent The group to add the button to
     * @param title The primary title for the button
     * @param detailText An optional secondary title for the button (may be null)
     * @param item The media content that the button represents; if not null, it is used for the
     *             button's icon and set as the button's tag
     * @return The view added to the parent
     */
    protected View createContentItemButton(ViewGroup parent, String title, String detailText, ContentItem item) {
        // The view is inflated against parent so it gets that parent's layout params, but it is
        // not attached until addView below.
        View btn = getLayoutInflater().inflate(R.layout.btn_content_item, parent, false);
        ImageView iconView = (ImageView) btn.findViewById(R.id.button_icon);
        ImageView secondaryIconView = (ImageView) btn.findViewById(R.id.secondary_icon);
        TextView labelView = (TextView) btn.findViewById(R.id.button_label);
        TextView detailTextView = (TextView) btn.findViewById(R.id.detail_text);
        labelView.setText(title);
        if(detailText != null && detailText.length() > 0) {
            detailTextView.setText(detailText);
        }
        else {
            detailTextView.setVisibility(View.GONE);
        }
        secondaryIconView.setVisibility(View.GONE);
        if(item != null) {
            // An asset icon takes priority over a resource id. If the asset fails to decode, the
            // resource id is not tried and the layout's own icon remains.
            if(item.getBrowseIconAssetFileName() != null) {
                Bitmap bitmap = getAssetDecoder().loadImageAssetBitmapWithDensity(item.getBrowseIconAssetFileName());
                if(bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }
            }
            else if(item.getBrowseIconResourceId() != null) {
                iconView.setImageResource(item.getBrowseIconResourceId());
            }
            // The default handleButtonClickWithTag ignores a ContentItem tag, so a subclass must
            // handle it for the tap to do anything.
            btn.setTag(item);
        }
        btn.setOnClickListener(this);
        parent.addView(btn);
        return btn;
    }

    /**
     * Generic method for adding a button that corresponds to an attraction.
     * @param parent The group to add the button to
     * @param title The title for the button
     * @param attraction The attraction the button represents
     * @return The view added to the parent
     */
    protected View createAttractionButton(ViewGroup parent, String title, Attraction attraction) {
        View btn = getLayoutInflater().inflate(R.layout.btn_content_item, parent, false);
        ImageView iconView = (ImageView) btn.findViewById(R.id.button_icon);
        ImageView secondaryIconView = (ImageView) btn.findViewById(R.id.secondary_icon);
        TextView labelView = (TextView) btn.findViewById(R.id.button_label);
        TextView detailTextView = (TextView) btn.findViewById(R.id.detail_text);
        labelView.setText(title);
        detailTextView.setVisibility(View.GONE);
        secondaryIconView.setVisibility(View.GONE);
        if(attraction != null) {
            if(attraction.getBrowseIconAssetFileName() != null) {
                Bitmap bitmap = getAssetDecoder().loadImageAssetBitmapWithDensity(attraction.getBrowseIconAssetFileName());
                if(bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }
            }
            else if(attraction.getBrowseIconResourceId() != null) {
                iconView.setImageResource(attraction.getBrowseIconResourceId());
            }
            // Like the content item tag, an Attraction tag is ignored by the default click
            // handler.
            btn.setTag(attraction);
        }
        btn.setOnClickListener(this);
        parent.addView(btn);
        return btn;
    }

    /**
     * Generic method for adding a button that corresponds to a community organiser.
     * @param parent The group to add the button to
     * @param title The detail text shown below the "Community Group" label
     * @param organiser The community organiser the button represents
     * @return The view added to the parent
     */
    protected View createOrganiserButton(ViewGroup parent, String title, Organiser organiser) {
        View btn = getLayoutInflater().inflate(R.layout.btn_content_item, parent, false);
        ImageView iconView = (ImageView) btn.findViewById(R.id.button_icon);
        ImageView secondaryIconView = (ImageView) btn.findViewById(R.id.secondary_icon);
        TextView labelView = (TextView) btn.findViewById(R.id.button_label);
        TextView detailTextView = (TextView) btn.findViewById(R.id.detail_text);
        // The label is always the fixed text, and title goes into the detail line.
        labelView.setText("Community Group");
        detailTextView.setText(title);
        // No null check here: a null organiser leaves the button untagged, and it then does
        // nothing when tapped.
        btn.setTag(organiser);
        iconView.setImageResource(R.drawable.thumb_organisers);
        secondaryIconView.setVisibility(View.GONE);
        btn.setOnClickListener(this);
        parent.addView(btn);
        return btn;
    }

    /**
     * Generic method for adding a button to the options area.
     * @param parent The group to add the button to
     * @param title The primary title for the button
     * @param detailText An optional secondary title for the button (may be null)
     * @param marker The map marker that the button represents; if not null, then tapping the
     *               button will go to the URI for this marker
     * @return The view added to the parent
     */
    protected View createMapMarkerButton(ViewGroup parent, String title, String detailText, MapMarker marker) {
        View btn = getLayoutInflater().inflate(R.layout.btn_content_item, parent, false);
        ImageView iconView = (ImageView) btn.findViewById(R.id.button_icon);
        ImageView secondaryIconView = (ImageView) btn.findViewById(R.id.secondary_icon);
        TextView labelView = (TextView) btn.findViewById(R.id.button_label);
        TextView detailTextView = (TextView) btn.findViewById(R.id.detail_text);
        labelView.setText(title);
        if(detailText != null && detailText.length() > 0) {
            detailTextView.setText(detailText);
        }
        else {
            detailTextView.setVisibility(View.GONE);
        }
        iconView.setImageResource(R.drawable.ic_marker);
        secondaryIconView.setVisibility(View.GONE);
        if(marker != null) {
            // A Uri tag is handled by the default click handler, which launches the map marker
            // screen. Without a marker, the button has no tag and does nothing.
            btn.setTag(UriResolver.getUriForMapMarkerId(marker.getId()));
        }
        btn.setOnClickListener(this);
        parent.addView(btn);
        return btn;
    }

    /**
     * Adds a button for a performance to the options area.
     * @param parent The container to add the button to
     * @param title The title for the button, to be rendered in a large font.  Usually the name
     *              of the act performing at that time
     * @param subtitle The subtitle for the button, to be rendered in a small font.  Usually the
     *                 location and time for that set
     * @param performance The performance data
     * @return The view added to the parent
     */
    protected View createPerformanceButton(ViewGroup parent, CharSequence title, CharSequence subtitle, Session performance) {
        View btn = getLayoutInflater().inflate(R.layout.btn_performance, parent, false);
        TextView titleView = (TextView) btn.findViewById(R.id.title_view);
        TextView subtitleView = (TextView) btn.findViewById(R.id.subtitle_view);
        FavoriteButton favButton = (FavoriteButton) btn.findViewById(R.id.favorite_button);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        if(performance != null) {
            favButton.setPerformance(performance);
            // A Session tag needs subclass handling, because the default click handler only acts
            // on a Uri.
            btn.setTag(performance);
        }
        else {
            // With no performance there is nothing to favourite, so the button is hidden and the
            // row has no tag.
            favButton.setVisibility(View.GONE);
        }
        btn.setOnClickListener(this);
        parent.addView(btn);
        return btn;
    }

    /**
     * Adds a media button to the options area.
     * @param parent The group to add the button to
     * @param iconRes A resource specifying what icon should be shown on the button
     * @param label A label for the button
     * @param tag An object to associate with the button.
     * @return The view added to the parent
     */
    protected View createMediaButton(ViewGroup parent, int iconRes, String label, Object tag) {
        View btn = getLayoutInflater().inflate(R.layout.btn_media, parent, false);
        ImageView iconView = (ImageView) btn.findViewById(R.id.button_icon);
        TextView labelView = (TextView) btn.findViewById(R.id.button_label);
        iconView.setImageResource(iconRes);
        labelView.setText(label);
        btn.setOnClickListener(this);
        // A null tag makes the button do nothing when tapped.
        btn.setTag(tag);
        parent.addView(btn);
        return btn;
    }

    /**
     * Adds a standard text view to the given group.
     * @param parent The group that the text view will be added to
     * @param descriptionText The content to render in the text view
     * @return The view that was added to the parent
     */
    protected View createDescriptionView(ViewGroup parent, Spanned descriptionText) {
        View v = getLayoutInflater().inflate(R.layout.plain_text_description, parent, false);
        TextView textView = (TextView) v.findViewById(R.id.text_view);
        textView.setText(descriptionText);
        parent.addView(v);
        return v;
    }

    /**
     * If you are added as a click listener to buttons that have URIs in their tags and want to have
     * those buttons go to the appropriate screen when tapped, then call this.
     */
    protected void handleButtonClickWithTag(Object tag) {
        // Only Uri tags are acted on; any other tag type is ignored unless a subclass overrides
        // this.
        if(tag instanceof Uri) {
            launchUri((Uri) tag);
        }
    }

    /**
     * Refreshes the entity data and updates the UI (if possible).  If the refresh fails, the
     * activity is automatically closed.
     */
    protected void reloadData(Uri uri, T entity) {
        // Any exception from refresh or from redrawing closes the screen rather than leaving stale
        // data shown.
        try {
            entity.refresh();
            updateDisplay(entity);
        }
        catch(Exception ex) {
            finish();
        }
    }
}
