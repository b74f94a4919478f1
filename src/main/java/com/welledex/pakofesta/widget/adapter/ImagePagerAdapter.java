/*
 * Serves one centre-cropped ImageView per image to a ViewPager, decoding each image's asset file
 * when its page is created and removing the view when the pager drops the page.
 */
package com.welledex.pakofesta.widget.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Image;

import java.util.List;

/**
 * Pager adapter that takes a list of images and produces views displaying them.
 */
public class ImagePagerAdapter extends PagerAdapter
{
	private List<Image> images;
	private AssetDecoder decoder;
	private View.OnClickListener imageClickListener;

	public ImagePagerAdapter(List<Image> images, AssetDecoder decoder, View.OnClickListener clickListener)
	{
		this.images = images;
		this.decoder = decoder;
		this.imageClickListener = clickListener;
	}

	public ImagePagerAdapter(List<Image> images, AssetDecoder decoder)
	{
		this(images, decoder, null);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Image image = images.get(position);
		// A null bitmap means the asset could not be loaded, and the placeholder drawable is shown
		// instead.
		Bitmap bitmap = decoder.loadImageAssetBitmap(image.getFileName());
		ImageView view = new ImageView(container.getContext());
		if (bitmap != null)
		{
			view.setImageBitmap(bitmap);
		}
		else
		{
			view.setImageResource(R.drawable.image_placeholder);
		}
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The Image is kept on the view so an attached click listener can get it from the clicked
		// view.
		view.setTag(image);

		if (imageClickListener != null)
		{
			view.setOnClickListener(imageClickListener);
		}

		container.addView(view);
		// The view itself is the page key, which is why isViewFromObject compares by identity and
		// destroyItem casts the key back to a View.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	@Override
	public int getCount()
	{
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
