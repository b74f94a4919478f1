package com.welledex.pakofesta.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that fills the width of its container and then scales its height
 * to match the aspect ratio of its background image.
 */
public class AspectScaleImageView extends View {
	public AspectScaleImageView(Context context) {
		super(context);
	}

	public AspectScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable image = getBackground();
		if (image == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			// Width is the spec size whatever the spec mode.
			int imageWidthSpec = MeasureSpec.getSize(widthMeasureSpec);
			// Multiplying before dividing keeps integer precision. For example, a 400×200 image at
			// width 1080 gives height 200×1080/400 = 540.
			int imageHeightSpec = image.getIntrinsicHeight() * imageWidthSpec
					/ image.getIntrinsicWidth();

			setMeasuredDimension(imageWidthSpec, imageHeightSpec);
		}
	}
}
