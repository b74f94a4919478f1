/*
 * Builds a map callout: a rounded grey-to-black gradient box holding a bold white title and, when
 * hasDetails is true, a chevron icon. In that case, tapping the chevron or the whole callout
 * passes the callout to the listener set through setListener. transitionIn pops the callout into
 * view from its bottom edge. The nested Nub view draws a small black triangle of fixed size.
 */
package com.welledex.pakofesta.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledex.pakofesta.R;

@SuppressLint("ViewConstructor") public class Annotation extends RelativeLayout {
	private OnDetailButtonTapListener listener;

	public Annotation(Context context, String mapAreaTitle, boolean hasDetails) {
		super(context);

		LinearLayout infoContainer = new LinearLayout(context);
		infoContainer.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xE6888888, 0xFF000000 });
		backgroundDrawable.setCornerRadius(6);
		backgroundDrawable.setStroke(2, 0xDD000000);
		infoContainer.setBackgroundDrawable(backgroundDrawable);
		infoContainer.setId(1);
		infoContainer.setGravity(Gravity.CENTER_VERTICAL);
		infoContainer.setPadding(10, 10, 10, 10);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(infoContainer, lp);

		LinearLayout titleContainer = new LinearLayout(context);
		titleContainer.setGravity(Gravity.CENTER_VERTICAL);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(12, 0, 12, 0);
		infoContainer.addView(titleContainer, titleParams);

		TextView titleLabel = new TextView(getContext());
		titleLabel.setTextColor(Color.WHITE);
		titleLabel.setTextSize(15);
		// Padding, margins and this max width are raw pixels and are not scaled by density; the
		// text size of 15 is in scaled pixels.
		titleLabel.setMaxWidth(250);
		titleLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		titleLabel.setText(mapAreaTitle);
		titleContainer.addView(titleLabel);

		if (hasDetails) {
			ImageView chevronIcon = new ImageView(context);
			chevronIcon.setImageResource(R.drawable.chevron_circle);
			// The listener field is declared further down but is already assigned here, because
			// instance initialisers run after super() and before the rest of the constructor body.
			chevronIcon.setOnClickListener(detailButtonClickListener);
			infoContainer.addView(chevronIcon);
			setClickable(true);
			setOnClickListener(detailButtonClickListener);
		}
	}

	public void transitionIn() {
		// Scales from nothing to full size about the horizontal centre and bottom edge, so the
		// callout grows upward from its anchor point; the overshoot briefly passes full size.
		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		scaleAnim.setInterpolator(new OvershootInterpolator(1.2f));
		scaleAnim.setDuration(250);
		AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
		fadeAnim.setDuration(200);
		// false lets each child keep its own interpolator and duration, so the fade finishes at
		// 200 ms while the scale runs to 250 ms.
		AnimationSet transitionAnim = new AnimationSet(false);
		transitionAnim.addAnimation(scaleAnim);
		transitionAnim.addAnimation(fadeAnim);
		startAnimation(transitionAnim);
	}

	private View.OnClickListener detailButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps made before a listener is set do nothing.
			if (listener != null)
				listener.onDetailButtonTap(Annotation.this);
		}
	};

	public OnDetailButtonTapListener getListener() {
		return listener;
	}

	public void setListener(OnDetailButtonTapListener listener) {
		this.listener = listener;
	}

	private static class Nub extends View {
		private Paint paint = new Paint();
		private Path path = new Path();

		public Nub(Context context) {
			super(context);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF000000);
			paint.setAntiAlias(true);
			// The path goes from the origin to (20,0), then down to (10,15), forming a downward
			// point 20 px wide and 15 px tall.
			path.lineTo(20, 0);
			path.lineTo(10, 15);
			path.close();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A fixed size matching the path's bounds, whatever the parent's measure specs ask.
			setMeasuredDimension(20, 15);
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
			super.onDraw(canvas);
		}
	}

	public interface OnDetailButtonTapListener {
		void onDetailButtonTap(Annotation annotation);
	}
}
