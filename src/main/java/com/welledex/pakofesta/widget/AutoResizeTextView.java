package com.welledex.pakofesta.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits the view's bounds (and its maximum number of
 * lines), but never below the minimum text size. Each fit starts again from the text size the
 * view was created with, so shorter text grows back. The bounds must be limited, by a fixed
 * height or a line limit, for any shrinking to happen.
 */
public class AutoResizeTextView extends TextView {
	private float maxTextSize;
	private float minTextSize;
	private boolean needsResize;

	public AutoResizeTextView(Context context) {
		super(context);
		maxTextSize = minTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = minTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = minTextSize = getTextSize();
	}

	/**
	 * @param minTextSize In scaled pixels (sp), like android:textSize. Until this is called the
	 * text does not shrink.
	 */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
				getResources().getDisplayMetrics());
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Also called from the TextView constructor, before the sizes above are set.
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || needsResize)
			resizeText();
	}

	private void resizeText() {
		needsResize = false;
		final int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		final int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		final CharSequence text = getText();
		if (width <= 0 || height <= 0 || text.length() == 0)
			return;

		// Measured on a copy of the paint, with the text's own spans, one pixel step at a time.
		final TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minTextSize && !fits(text, paint, size, width, height))
			size = Math.max(size - 1, minTextSize);

		// Setting the same size again would only start another layout pass.
		if (size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		final StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		// getMaxLines is -1 when the height is limited in pixels instead of lines.
		final int maxLines = getMaxLines();
		return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
	}
}
