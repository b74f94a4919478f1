/*
 * Shows a map marker as its decoded icon, with the marker's display identifier centred over it in
 * white. Small icons are padded out to a minimum box. show and hide switch visibility at once,
 * while the animated variants fade the marker in or out. Each animated call cancels the previous
 * animation before loading its own.
 */
package com.welledex.pakofesta.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.MapMarker;

/**
 * A view showing a map marker
 */
public class MarkerView extends RelativeLayout {
	/**
	 * The minimum icon box in pixels, compared with the drawable's intrinsic size.
	 */
	private static final int MIN_CONTENT_SIZE = 44;
	private MapMarker marker;
	private ImageView iconView;
	private TextView identifierView;
	private Animation animation;

	public MarkerView(Context context, MapMarker marker) {
		super(context);

		this.marker = marker;

		Drawable drawable = marker.decodeImageDrawable(context);
		iconView = new ImageView(context);
		iconView.setImageDrawable(drawable);
		int xPad = 0;
		int yPad = 0;
		// The shortfall is split evenly between the two sides. A 30 px wide icon gets 7 px on each
		// side, reaching 44; an odd shortfall such as 13 rounds down to 6 per side, giving 43.
		if (drawable.getIntrinsicWidth() < MIN_CONTENT_SIZE)
			xPad = (MIN_CONTENT_SIZE - drawable.getIntrinsicWidth()) / 2;
		if (drawable.getIntrinsicHeight() < MIN_CONTENT_SIZE)
			yPad = (MIN_CONTENT_SIZE - drawable.getIntrinsicHeight()) / 2;
		//Pad small icons up to a minimum size so there is room for the identifier text centred over them
		iconView.setPadding(xPad, yPad, xPad, yPad);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(iconView, lp);

		identifierView = new TextView(context);
		identifierView.setGravity(Gravity.CENTER);
		identifierView.setText(marker.getDisplayIdentifier());
		identifierView.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centres the identifier over the icon inside this layout.
		lp.addRule(CENTER_IN_PARENT);
		addView(identifierView, lp);
	}

	public MapMarker getMarker() {
		return marker;
	}

	public boolean isHidden() {
		// True for both INVISIBLE and GONE.
		return getVisibility() != VISIBLE;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the marker's layout space.
		setVisibility(INVISIBLE);
	}

	public void showAnimated() {
		if (animation != null)
			animation.cancel();

		animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The marker is made visible as the fade starts, so the fade-in can be seen.
				show();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		startAnimation(animation);
	}

	public void hideAnimated() {
		if (animation != null)
			animation.cancel();

		animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The marker is hidden only when the fade-out ends, so it stays visible while
				// fading.
				hide();
			}
		});
		startAnimation(animation);
	}
}
