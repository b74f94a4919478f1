/*
 * Lets the list take over a touch gesture only when ListView itself would intercept it and the
 * scroll so far moves more vertically than horizontally. Sideways drags go to the views inside or
 * around the list.
 */
package com.welledex.pakofesta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that only intercepts touch events which form a mostly vertical scroll.
 */
public class AdjustedListView extends ListView {
	private GestureDetector gestureDetector;

	private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// True when this scroll step moves further vertically than horizontally. For example,
			// dx 3 and dy 5 give true; equal distances give false.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
	
	public AdjustedListView(Context context) {
		super(context);
		if(isInEditMode()) return;
		gestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	public AdjustedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(isInEditMode()) return;
		gestureDetector = new GestureDetector(context, new YScrollDetector());
	}
	
	public AdjustedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(isInEditMode()) return;
		gestureDetector = new GestureDetector(context, new YScrollDetector());
	}
	
	//Only intercept touches that the list would intercept and that form a vertical scroll
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No detector is created in the layout editor, so this falls back to the plain ListView
		// rule.
		if(isInEditMode()) return super.onInterceptTouchEvent(ev);
		
		// Because of &&, the detector only sees events that ListView would already intercept;
		// other events never reach it.
		return super.onInterceptTouchEvent(ev) && 
				gestureDetector.onTouchEvent(ev);
	}
}
