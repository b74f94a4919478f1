// Stand-in for ViewBadger's BadgeView, written from the app's callers (AttractionActivity,
// MapListAdapter): a small bold white label on a rounded badge of a chosen colour. The callers
// place it in their own layouts, so show() keeps the caller's layout parameters.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.TextView;

public class BadgeView extends TextView
{
    private int badgeColor = Color.parseColor("#CCFF0000");

    public BadgeView(Context context)
    {
        super(context);
        int padding = dp(5);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    private int dp(float value)
    {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setBadgeBackgroundColor(int color)
    {
        badgeColor = color;
    }

    /** Gives the badge its rounded background (unless it has one) and shows it. */
    public void show()
    {
        if (getBackground() == null)
        {
            float r = dp(8);
            ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
                new float[] {r, r, r, r, r, r, r, r}, null, null));
            background.getPaint().setColor(badgeColor);
            setBackground(background);
        }
        setVisibility(VISIBLE);
    }
}
