package com.welledex.pakofesta.fragment.content;

import android.os.Bundle;
import android.util.Log;

import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.model.ContentItem;

/**
 * Abstract superclass for fragments that display content items in the activity.
 */
public abstract class ContentFragment extends AppFragment
{
    private ContentItem contentItem;
    private boolean isInline;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setTrackingScreenName("");

        // An item set before attachment is shown here, because setContentItem only updates the
        // display once the fragment is added.
        if(contentItem !=null)
            updateDisplay(contentItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDataSetUpdated()
    {
        super.onDataSetUpdated();

        ContentItem ci = getContentItem();
        if(ci !=null)
        {
            try
            {
                ci.refresh();
            }
            catch(Exception e)
            {
                Log.e(getClass().getSimpleName(), "Unable to refresh content item.", e);
                // If the refresh fails, the display keeps the last good state.
                return;
            }
            updateDisplay(ci);
        }
    }

    /**
     * @return The content item displayed by this fragment
     */
    public ContentItem getContentItem()
    {
        return contentItem;
    }

    /**
     * Sets the content item displayed by this fragment.
     *
     * @param contentItem The content item to display
     */
    public void setContentItem(ContentItem contentItem)
    {
        // This is an identity check: passing the same object again does nothing, but an equal,
        // distinct object is redisplayed.
        if(contentItem != this.contentItem)
        {
            this.contentItem = contentItem;
            if(isAdded())
                updateDisplay(contentItem);
        }
    }

    /**
     * @return Whether this content item is being embedded inline within some other page
     */
    public boolean isInline()
    {
        return isInline;
    }

    /**
     * Sets whether this content item is being embedded inline within some other page.
     */
    public void setInline(boolean isInline)
    {
        this.isInline = isInline;
    }

    /**
     * Updates the user interface of the fragment to display the new state of the
     * specified content item.
     *
     * @param contentItem The new state of the content item to display
     */
    protected abstract void updateDisplay(ContentItem contentItem);
}
