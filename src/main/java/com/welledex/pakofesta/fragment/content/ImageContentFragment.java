/*
 * Shows a content item's images in a ViewPager, building the pages from getSortedImages through
 * ImagePagerAdapter with this fragment as click listener. currentIndex follows the selected page
 * through onPageSelected and setCurrentImageIndex, and updateDisplay reapplies it after rebuilding
 * the adapter. When the fragment is inline, a tap launches the URI that UriResolver builds from
 * the item id and that index.
 */
package com.welledex.pakofesta.fragment.content;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.widget.adapter.ImagePagerAdapter;

/**
 * Displays a user interface for image content.
 */
public class ImageContentFragment extends ContentFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener
{
    private ProgressBar progressBar;
    private ViewPager viewPager;

    /**
     * Kept across adapter rebuilds and while no ViewPager exists; starts at the first image.
     */
    private int currentIndex = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frag_image_content, container, false);

        progressBar = (ProgressBar)v.findViewById(R.id.progress_bar);
        viewPager = (ViewPager)v.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDisplay(ContentItem contentItem)
    {
        progressBar.setVisibility(View.GONE);

        // The old adapter and its pages are removed before the new adapter is attached, so pages
        // from the previous state do not remain.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        viewPager.setAdapter(new ImagePagerAdapter(contentItem.getSortedImages(),
                new AssetDecoder(getActivity()), this));
        // The index is applied only when it is within the image count; otherwise the pager keeps
        // its default page.
        if(currentIndex >= 0 && currentIndex < contentItem.getImages().size())
            viewPager.setCurrentItem(currentIndex);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
    public void onPageScrollStateChanged(int state) {}

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * {@inheritDoc}
     */
    public void onPageSelected(int position)
    {
        this.currentIndex = position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view)
    {
        // A tap does nothing unless the fragment is embedded in another page.
        if(isInline())
            getAppActivity().launchUri(UriResolver.getUriForContentItemWithId(getContentItem().getId(),
                    currentIndex));
    }

    /**
     * @return The index of the currently-viewed image
     */
    public int getCurrentImageIndex()
    {
        return currentIndex;
    }

    /**
     * Scrolls to a particular image in the set.
     *
     * @param index The index of the new image to display
     */
    public void setCurrentImageIndex(int index)
    {
        ContentItem item = getContentItem();
        // Out-of-range indexes and calls with no item are ignored; before onCreateView the index
        // is only stored, and updateDisplay applies it later.
        if(item!=null && index>=0 && index<item.getImages().size())
        {
            this.currentIndex = index;
            if(viewPager != null)
                viewPager.setCurrentItem(currentIndex);
        }
    }
}
