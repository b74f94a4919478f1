package com.welledex.pakofesta.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager variant that automatically advances through its pages
 */
public class AnimatingViewPager extends ViewPager {
	private long slideIntervalMs = 3000;
	private int slideDurationMs = 750;
	private Handler animationHandler = new Handler();
	private boolean isAnimating = false;
	/**
	 * Run counter. stopAnimating increments it, so runnables already posted see a different value
	 * and stop, even if animation restarts before they fire.
	 */
	private int animatorId = 0;
	/**
	 * True only during animateToItem, so user swipes and other setCurrentItem calls keep the
	 * pager's own scroll durations.
	 */
	private boolean useCustomDuration = false;

	public AnimatingViewPager(Context context) {
		super(context);
		init();
	}

	public AnimatingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		//Stop animating if the user touches the view
		stopAnimating();
		// Animation is not resumed after the touch; startAnimating must be called again.
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A pager taken off its window stops advancing, so its posted runnable lets it and its
		// screen go.
		stopAnimating();
		super.onDetachedFromWindow();
	}

	/**
	 * Begins automatically advancing through the pages, starting from the current item
	 */
	public void startAnimating() {
		if (!isAnimating) {
			isAnimating = true;
			scheduleAnimation();
		}
	}

	public void stopAnimating() {
		if (isAnimating) {
			isAnimating = false;
			animatorId++;
		}
	}

	public boolean isAnimating() {
		return isAnimating;
	}

	/**
	 * @return the delay, in ms, between slide advances
	 */
	public long getAnimationInterval() {
		return slideIntervalMs;
	}

	/**
	 * @param ms
	 *            the delay, in ms, between slide advances
	 */
	public void setAnimationInterval(long ms) {
		slideIntervalMs = ms;
	}

	/**
	 * @return the amount of time to spend transitioning between slides, in ms
	 */
	public int getAnimationDuration() {
		return slideDurationMs;
	}

	/**
	 * @param ms
	 *            the amount of time to spend transitioning between slides, in ms
	 */
	public void setAnimationDuration(int ms) {
		slideDurationMs = ms;
	}

	/**
	 * Initialisation tasks
	 */
	private void init() {
		//Replace the pager's scroller so that slide advances can use a custom duration
		try {
			// Reaches a private ViewPager field by name. If the field is missing or inaccessible,
			// the exception is swallowed, the default scroller stays, and slideDurationMs has no
			// effect.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			CustomScroller scroller = new CustomScroller(getContext(),
					new AccelerateDecelerateInterpolator());
			mScroller.set(this, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
	}

	/**
	 * A custom scroller to update the animation duration
	 */
	private class CustomScroller extends Scroller {
		public CustomScroller(Context context) {
			super(context);
		}

		public CustomScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Use our custom duration or rely on the duration set
			// by a call to setCurrentItem
			super.startScroll(startX, startY, dx, dy, useCustomDuration ? slideDurationMs
					: duration);

		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Use our custom duration when animating
			if (useCustomDuration) {
				super.startScroll(startX, startY, dx, dy, slideDurationMs);
			} else {
				super.startScroll(startX, startY, dx, dy);
			}
		}
	}

	/**
	 * Schedules the next slide advance
	 */
	private void scheduleAnimation() {
		// Captured at scheduling time and compared with animatorId when the runnable fires.
		final int myId = this.animatorId;
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				if (isAnimating && myId == animatorId) {
					PagerAdapter adapter = getAdapter();
					if (adapter != null) {
						int pages = adapter.getCount();
						// With an empty adapter the page stays put, but scheduling continues so
						// advancing resumes once pages exist.
						if (pages > 0) {
							int newPage = getCurrentItem() + 1;
							// After the last page, jump back to page 0 without animation instead
							// of scrolling back across every page.
							if (newPage >= pages) {
								//Jump the view back to the first page
								setCurrentItem(0, false);
							} else {
								animateToItem(newPage);
							}
						}
					}
					scheduleAnimation();
				}
			}
		};
		// The interval is read when each tick is posted, so a new interval applies from the next
		// scheduled advance.
		animationHandler.postDelayed(r, slideIntervalMs);
	}

	/**
	 * Scrolls the view to the specified page
	 * 
	 * @param item
	 *            the index of the page we wish to move to
	 */
	public void animateToItem(int item) {
		// Only the scroll started by this call uses slideDurationMs. The flag is cleared straight
		// after.
		useCustomDuration = true;
		setCurrentItem(item, true);
		useCustomDuration = false;
	}
}
