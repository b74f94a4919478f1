/*
 * Draws one straight line, either horizontal along the top padding or vertical along the left
 * padding, with a solid or dashed stroke. Settings come from XML attributes in init or from the
 * setters. onSizeChanged turns the direction and padding into end points, which onDraw strokes
 * with the shared paint.
 */
package com.welledex.pakofesta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welledex.pakofesta.R;

/**
 * A simple line view. Does not measure to any considerable width/height by itself, so its size
 * will either have to be set in the layout, or fixed by other layout aspects
 * (e.g. left=0 top=0 right=parentWidth bottom=parentHeight).
 */
public class LineView extends View {
	public static final String DIR_HORIZONTAL="horizontal";
	public static final String DIR_VERTICAL="vertical";
	public static final String STYLE_SOLID="solid";
	public static final String STYLE_DOTTED="dotted";
	
	private String direction=DIR_HORIZONTAL;
	private String style=STYLE_SOLID;
	private int color=0xFF7C7C7C;
	/**
	 * 0 means a hairline stroke.
	 */
	private int lineWidth=0;
	private Paint paint;
	
	private float startX, startY, stopX, stopY;
	
	private boolean measured=false;
	
	public LineView(Context context)
	{
		super(context);
		init(null);
	}
	
	public LineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public LineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		paint=new Paint();
		paint.setStyle(Paint.Style.STROKE);
		
		if(attrs!=null) {
			TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.LineView);
			String dirXml=a.getString(R.styleable.LineView_lvDirection);
			// A missing XML attribute leaves the field default in place.
			if(dirXml!=null) direction=dirXml;
			String styleXml=a.getString(R.styleable.LineView_lvStyle);
			if(styleXml!=null) style=styleXml;
			color=a.getColor(R.styleable.LineView_lvTint, color);
			lineWidth=a.getDimensionPixelOffset(R.styleable.LineView_lvWidth, 0);
			a.recycle();
		}
		
		// Routes the values through the setters so the paint picks them up. The view is not
		// measured yet, so setDirection only stores the direction.
		setDirection(direction);
		setStyle(style);
		setColor(color);
		setLineWidth(lineWidth);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For example, width 100 with left padding 4 and right padding 6 spans x 4 to 94, at y
		// equal to the top padding.
		if(direction.equals(DIR_HORIZONTAL)) {
			startX=getPaddingLeft();
			stopX=w-getPaddingRight();
			startY=stopY=getPaddingTop();
		}
		else if(direction.equals(DIR_VERTICAL)) {
			startY=getPaddingTop();
			stopY=h-getPaddingBottom();
			startX=stopX=getPaddingLeft();
		}
		// A direction matching neither constant leaves the end points unchanged, or zero if they
		// were never set.
		measured=true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}
	
	public void setDirection(String dir) {
		direction=dir;
		// Before the first size change there is no size to use; onSizeChanged applies the
		// direction when it runs.
		if(measured) onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}
	
	public String getDirection() { return direction; }
	
	public void setStyle(String style) {
		this.style=style;
		// A style matching neither constant keeps the previous path effect.
		if(style.equals(STYLE_SOLID)) paint.setPathEffect(null);
		else if(style.equals(STYLE_DOTTED)) paint.setPathEffect(new DashPathEffect(new float[]{2, 3}, 0));
	}
	
	public String getStyle() { return style; }
	
	public void setColor(int c) {
		color=c;
		paint.setColor(c);
	}
	
	public int getColor() { return color; }
	
	public void setLineWidth(int w) {
		lineWidth=w;
		paint.setStrokeWidth(w);
	}
	
	public int getLineWidth() { return lineWidth; }
	
}
