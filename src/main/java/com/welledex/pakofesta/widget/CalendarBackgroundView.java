/*
 * Paints a white background and horizontal grid lines across the padded width, spaced 72 dp apart
 * from the top padding and alternating solid and dashed. onSizeChanged caches the geometry and
 * line count that onDraw uses. setTopBorderIsDotted picks the style of the first line.
 */
package com.welledex.pakofesta.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welledex.pakofesta.R;

/**
 * A view showing a background colour and horizontal grid lines, one per unit height,
 * alternating between solid and dotted.
 */
public class CalendarBackgroundView extends View {
    public static final int UNIT_HEIGHT_DIPS = 72;
	private Paint backgroundPaint;
	private Paint solidLinePaint;
    private Paint dottedLinePaint;
	private float unitHeight;
	private float startX;
	private float h;
	private float w;
	private float stopX;
	private float startY;
	/**
	 * Stays zero until the first size change, so no lines are drawn before then.
	 */
	private int marks;
    private boolean topBorderIsDotted = false;

	public CalendarBackgroundView(Context context) {
		super(context);
		init();
	}

	public CalendarBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		solidLinePaint = new Paint();
		solidLinePaint.setColor(getContext().getResources().getColor(R.color.calendar_grid_color));
		// A stroke width of 0 draws a hairline, one pixel wide at any canvas scale.
		solidLinePaint.setStrokeWidth(0);

        dottedLinePaint = new Paint();
        dottedLinePaint.setColor(getContext().getResources().getColor(R.color.calendar_grid_color));
        dottedLinePaint.setStrokeWidth(0);
        // Dashes are 2 px on and 3 px off.
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[] { 2, 3 }, 0));
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		w = width;
		h = height;

		// Converts 72 dp to whole pixels, e.g. 144 px at a density of 2.
		unitHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				UNIT_HEIGHT_DIPS, getContext().getResources().getDisplayMetrics()));
		startX = getPaddingLeft();
		stopX = width - getPaddingRight();
		startY = getPaddingTop();
		// One line at the top plus one per whole unit in the padded height. With a height of 600,
		// no padding and 144 px units, 600/144 is 4.17, floored to 4, giving 5 lines at y 0, 144,
		// 288, 432 and 576.
		marks = (int) (1 + Math.floor((height - (getPaddingTop() + getPaddingBottom())) / unitHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill covers the whole view, padding included.
		canvas.drawRect(0, 0, w, h, backgroundPaint);

        boolean dotted = topBorderIsDotted;
		float curY = startY;
		for (int i = 0; i < marks; i++) {
            if (dotted) {
                canvas.drawLine(startX, curY, stopX, curY, dottedLinePaint);
            } else {
                canvas.drawLine(startX, curY, stopX, curY, solidLinePaint);
            }
			curY += unitHeight;
            // Switches style after each line, so the lines alternate starting from the chosen top
            // style.
            if (!dotted) {
                dotted = true;
            } else {
                dotted = false;
            }
		}
	}

    public void setTopBorderIsDotted(boolean val) {
        topBorderIsDotted = val;
        // Redraws so the new starting style shows at once.
        invalidate();
    }

    public boolean getTopBorderIsDotted() { return topBorderIsDotted; }
}
