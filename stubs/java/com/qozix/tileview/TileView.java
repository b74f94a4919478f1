// Stand-in for TileView 1.x (com.qozix.tileview), written from the app's callers: a ViewGroup that
// draws the tiles of the detail level closest to the scale, places markers and callouts, pans and zooms.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.qozix.tileview.graphics.BitmapDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scroll offsets and the x/y of the listener callbacks are scaled pixels of the map. Marker and
 * callout positions are relative coordinates once defineRelativeBounds was called, else pixels.
 */
public class TileView extends ViewGroup {
	private static final int TILE_SIZE = 256;
	private static final double MAX_SCALE = 1;

	private final List<TileViewEventListener> listeners = new ArrayList<TileViewEventListener>();
	// Sorted by scale
	private final List<DetailLevel> detailLevels = new ArrayList<DetailLevel>();
	private final Layer markerLayer;
	private final Layer calloutLayer;
	private final OverScroller scroller;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int touchSlop;
	private BitmapDecoder decoder;
	private DetailLevel level;
	private HashMap<String, Tile> tiles = new HashMap<String, Tile>();
	private Bitmap downsample;
	private double[] bounds;
	private int baseWidth, baseHeight;
	private double scale = 1;
	private boolean flinging, childTouched;
	private float downX, downY;

	private final Runnable renderRunnable = new Runnable() {
		@Override
		public void run() {
			render();
		}
	};

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postOnAnimation(this);
			} else if (flinging) {
				flinging = false;
				for (TileViewEventListener l : listeners)
					l.onFlingComplete(getScrollX(), getScrollY());
			}
		}
	};

	public TileView(Context context) {
		super(context);
		setWillNotDraw(false);
		markerLayer = new Layer(context);
		calloutLayer = new Layer(context);
		addView(markerLayer);
		addView(calloutLayer);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				for (TileViewEventListener l : listeners) {
					l.onPinchStart(cx(detector.getFocusX()), cy(detector.getFocusY()));
					l.onZoomStart(scale);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaleAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				for (TileViewEventListener l : listeners)
					l.onPinch(cx(detector.getFocusX()), cy(detector.getFocusY()));
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				for (TileViewEventListener l : listeners) {
					l.onPinchComplete(cx(detector.getFocusX()), cy(detector.getFocusY()));
					l.onZoomComplete(scale);
				}
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scaleDetector.isInProgress())
					return false;
				scrollBy((int)dx, (int)dy);
				for (TileViewEventListener l : listeners)
					l.onDrag(cx(e2.getX()), cy(e2.getY()));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (scaleDetector.isInProgress())
					return false;
				flinging = true;
				scroller.fling(getScrollX(), getScrollY(), (int)-vx, (int)-vy,
						0, Math.max(0, getScaledWidth() - getWidth()), 0, Math.max(0, getScaledHeight() - getHeight()));
				startScrollSteps();
				for (TileViewEventListener l : listeners)
					l.onFling(cx(e2.getX()), cy(e2.getY()), (int)vx, (int)vy);
				return true;
			}

			// Taps that a marker or callout took are not the map's.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (!childTouched)
					for (TileViewEventListener l : listeners)
						l.onTap(cx(e.getX()), cy(e.getY()));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (childTouched)
					return false;
				for (TileViewEventListener l : listeners) {
					l.onDoubleTap(cx(e.getX()), cy(e.getY()));
					l.onZoomStart(scale);
				}
				scaleAround(scale * 2, e.getX(), e.getY());
				for (TileViewEventListener l : listeners)
					l.onZoomComplete(scale);
				return true;
			}
		});
	}

	public void addTileViewEventListener(TileViewEventListener listener) {
		listeners.add(listener);
	}

	/** No-op: only the tiles in view are kept. */
	public void setCacheEnabled(boolean enabled) {
	}

	/** No-op: tiles appear without fading in. */
	public void setTransitionsEnabled(boolean enabled) {
	}

	public void setDecoder(BitmapDecoder decoder) {
		this.decoder = decoder;
		requestRender();
	}

	public void resetDetailLevels() {
		detailLevels.clear();
		level = null;
		release();
	}

	/** pattern names a tile by %col% and %row% (256 px tiles of the map drawn at that scale) */
	public void addDetailLevel(float scale, String pattern, String downsample) {
		int i = 0;
		while (i < detailLevels.size() && detailLevels.get(i).scale < scale)
			i++;
		detailLevels.add(i, new DetailLevel(scale, pattern, downsample));
		requestRender();
	}

	public void setSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
		relayout();
		requestRender();
	}

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	public int getScaledWidth() {
		return (int)(baseWidth * scale);
	}

	public int getScaledHeight() {
		return (int)(baseHeight * scale);
	}

	public void defineRelativeBounds(double left, double top, double right, double bottom) {
		bounds = new double[] { left, top, right, bottom };
		relayout();
	}

	public View addMarker(View view, double x, double y, float anchorX, float anchorY) {
		markerLayer.addView(view, new Position(x, y, anchorX, anchorY));
		return view;
	}

	public void removeMarker(View view) {
		markerLayer.removeView(view);
	}

	public void moveMarker(View view, double x, double y) {
		Position position = (Position)view.getLayoutParams();
		position.x = x;
		position.y = y;
		markerLayer.requestLayout();
	}

	public View addCallout(View view, double x, double y, float anchorX, float anchorY) {
		calloutLayer.addView(view, new Position(x, y, anchorX, anchorY));
		return view;
	}

	public boolean removeCallout(View view) {
		boolean present = view.getParent() == calloutLayer;
		calloutLayer.removeView(view);
		return present;
	}

	public double getScale() {
		return scale;
	}

	/** Clamped between the scale that fits the whole map in the view and 1; keeps the view's centre. */
	public void setScale(double scale) {
		scaleAround(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** @param point in scaled pixels; it is left unchanged */
	public void scrollToAndCenter(Point point) {
		scrollTo(point.x - getWidth() / 2, point.y - getHeight() / 2);
	}

	public void slideToAndCenter(double x, double y) {
		int left = (int)(pixelX(x) * scale) - getWidth() / 2;
		int top = (int)(pixelY(y) * scale) - getHeight() / 2;
		scroller.startScroll(getScrollX(), getScrollY(), left - getScrollX(), top - getScrollY());
		startScrollSteps();
	}

	public void pause() {
		release();
	}

	public void resume() {
		requestRender();
	}

	public void destroy() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		release();
	}

	public void redraw() {
		relayout();
		requestRender();
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, getScaledWidth() - getWidth())),
				Math.max(0, Math.min(y, getScaledHeight() - getHeight())));
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		for (TileViewEventListener l : listeners)
			l.onScrollChanged(x, y);
		requestRender();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The layers cover the map (and the view when the map is smaller) so touches reach every marker
		int layerWidth = MeasureSpec.makeMeasureSpec(Math.max(width, getScaledWidth()), MeasureSpec.EXACTLY);
		int layerHeight = MeasureSpec.makeMeasureSpec(Math.max(height, getScaledHeight()), MeasureSpec.EXACTLY);
		markerLayer.measure(layerWidth, layerHeight);
		calloutLayer.measure(layerWidth, layerHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		markerLayer.layout(0, 0, markerLayer.getMeasuredWidth(), markerLayer.getMeasuredHeight());
		calloutLayer.layout(0, 0, calloutLayer.getMeasuredWidth(), calloutLayer.getMeasuredHeight());
		scrollTo(getScrollX(), getScrollY());
		requestRender();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (level == null)
			return;
		if (downsample != null)
			canvas.drawBitmap(downsample, null, new Rect(0, 0, getScaledWidth(), getScaledHeight()), paint);
		float f = (float)(scale / level.scale);
		for (Tile tile : tiles.values()) {
			if (tile.bitmap == null)
				continue;
			float left = tile.col * TILE_SIZE * f;
			float top = tile.row * TILE_SIZE * f;
			canvas.drawBitmap(tile.bitmap, null,
					new RectF(left, top, left + tile.bitmap.getWidth() * f, top + tile.bitmap.getHeight() * f), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			// Cleared by onTouchEvent when no child takes the touch
			childTouched = true;
			for (TileViewEventListener l : listeners)
				l.onFingerDown(cx(event.getX()), cy(event.getY()));
		}
		boolean handled = super.dispatchTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP)
			for (TileViewEventListener l : listeners)
				l.onFingerUp(cx(event.getX()), cy(event.getY()));
		return handled;
	}

	/** Takes a touch from a marker once it drags or a second finger comes down. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		return event.getPointerCount() > 1 || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			childTouched = false;
		return true;
	}

	private int cx(float x) {
		return (int)x + getScrollX();
	}

	private int cy(float y) {
		return (int)y + getScrollY();
	}

	private double pixelX(double x) {
		return bounds == null ? x : (x - bounds[0]) / (bounds[2] - bounds[0]) * baseWidth;
	}

	private double pixelY(double y) {
		return bounds == null ? y : (y - bounds[1]) / (bounds[3] - bounds[1]) * baseHeight;
	}

	private void scaleAround(double scale, float focusX, float focusY) {
		double min = (getWidth() == 0 || baseWidth == 0 || baseHeight == 0) ? 0
				: Math.min((double)getWidth() / baseWidth, (double)getHeight() / baseHeight);
		scale = Math.max(min, Math.min(MAX_SCALE, scale));
		if (scale == this.scale)
			return;
		double factor = scale / this.scale;
		int x = (int)((getScrollX() + focusX) * factor - focusX);
		int y = (int)((getScrollY() + focusY) * factor - focusY);
		this.scale = scale;
		relayout();
		scrollTo(x, y);
		for (TileViewEventListener l : listeners)
			l.onScaleChanged(scale);
		requestRender();
		invalidate();
	}

	private void relayout() {
		markerLayer.requestLayout();
		calloutLayer.requestLayout();
	}

	private void startScrollSteps() {
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	private void requestRender() {
		removeCallbacks(renderRunnable);
		post(renderRunnable);
	}

	private void release() {
		removeCallbacks(renderRunnable);
		tiles = new HashMap<String, Tile>();
		downsample = null;
		invalidate();
	}

	/** Decodes the tiles in view for the closest level at or above the scale (else the largest). */
	private void render() {
		if (decoder == null || detailLevels.isEmpty() || getWidth() == 0 || getScaledWidth() == 0 || getScaledHeight() == 0)
			return;
		for (TileViewEventListener l : listeners)
			l.onRenderStart();
		DetailLevel chosen = detailLevels.get(detailLevels.size() - 1);
		for (DetailLevel d : detailLevels) {
			if (d.scale >= scale) {
				chosen = d;
				break;
			}
		}
		if (chosen != level) {
			level = chosen;
			tiles.clear();
			downsample = null;
			for (TileViewEventListener l : listeners)
				l.onDetailLevelChanged();
		}
		if (downsample == null && level.downsample != null)
			downsample = decoder.decode(level.downsample, getContext());

		double size = TILE_SIZE * scale / level.scale;
		int lastCol = Math.min((int)Math.ceil(baseWidth * level.scale / TILE_SIZE), (int)((getScrollX() + getWidth()) / size) + 1);
		int lastRow = Math.min((int)Math.ceil(baseHeight * level.scale / TILE_SIZE), (int)((getScrollY() + getHeight()) / size) + 1);
		HashMap<String, Tile> visible = new HashMap<String, Tile>();
		for (int row = (int)(getScrollY() / size); row < lastRow; row++) {
			for (int col = (int)(getScrollX() / size); col < lastCol; col++) {
				String name = level.pattern.replace("%col%", Integer.toString(col)).replace("%row%", Integer.toString(row));
				Tile tile = tiles.get(name);
				// Each tile not kept from the last pass is decoded right here, on the main thread,
				// inside the posted render, so the UI waits for every decode; TileView itself
				// decodes its tiles in a background task.
				visible.put(name, tile != null ? tile : new Tile(col, row, decoder.decode(name, getContext())));
			}
		}
		tiles = visible;
		invalidate();
		for (TileViewEventListener l : listeners)
			l.onRenderComplete();
	}

	public interface TileViewEventListener {
		void onFingerDown(int x, int y);
		void onFingerUp(int x, int y);
		void onDrag(int x, int y);
		void onDoubleTap(int x, int y);
		void onTap(int x, int y);
		void onPinch(int x, int y);
		void onPinchStart(int x, int y);
		void onPinchComplete(int x, int y);
		void onFling(int x, int y, int velocityX, int velocityY);
		void onFlingComplete(int x, int y);
		void onScaleChanged(double scale);
		void onScrollChanged(int x, int y);
		void onZoomStart(double scale);
		void onZoomComplete(double scale);
		void onDetailLevelChanged();
		void onRenderStart();
		void onRenderComplete();
	}

	private static class DetailLevel {
		final float scale;
		final String pattern;
		final String downsample;

		DetailLevel(float scale, String pattern, String downsample) {
			this.scale = scale;
			this.pattern = pattern;
			this.downsample = downsample;
		}
	}

	private static class Tile {
		final int col, row;
		final Bitmap bitmap;

		Tile(int col, int row, Bitmap bitmap) {
			this.col = col;
			this.row = row;
			this.bitmap = bitmap;
		}
	}

	private static class Position extends LayoutParams {
		double x, y;
		final float anchorX, anchorY;

		Position(double x, double y, float anchorX, float anchorY) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.x = x;
			this.y = y;
			this.anchorX = anchorX;
			this.anchorY = anchorY;
		}
	}

	/** Holds markers or callouts at their scaled positions; the views keep their own size. */
	private class Layer extends ViewGroup {
		Layer(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChildren(unspecified, unspecified);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				Position p = (Position)child.getLayoutParams();
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				int left = (int)(pixelX(p.x) * scale + p.anchorX * w);
				int top = (int)(pixelY(p.y) * scale + p.anchorY * h);
				child.layout(left, top, left + w, top + h);
			}
		}
	}
}
