/*
 * A star button that shows whether its session is in FavoritesList and edits that list when
 * tapped. A tap flips the state through setIsSelected, which adds or removes the session and swaps
 * the icon. A tap that leaves the star selected also sends a local broadcast naming the hosting
 * context's class. While attached to a window, the button re-reads its state from the list
 * whenever the list's update broadcast arrives.
 */
package com.welledex.pakofesta.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welledex.pakofesta.FavoritesList;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Session;

/**
 * A view to allow the selection/deselection of an event.
 */
public class FavoriteButton extends ImageView
{
    public static final String ACTION_FAVORITES_BUTTON_SELECTED = "com.welledex.pakofesta.ACTION_FAVORITES_SELECTED";
	public static final String CONTEXT_CLASS = "com.welledex.pakofesta.CONTEXT_CLASS";
	private Session performance = null;
	private BroadcastReceiver updateReceiver;
	/**
	 * Kept apart from View's own selected state; isSelected is overridden to return this field.
	 */
	private boolean selected = false;

	public FavoriteButton(Context context)
	{
		super(context);
		init();
	}

	public FavoriteButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FavoriteButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		setImageResource(R.drawable.ic_star);
		setClickable(true);

		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a session the tap changes nothing, but the broadcast below still goes
				// out if the star is already selected.
				if(performance != null) setIsSelected(!isSelected());

				if(selected)
				{
                    LocalBroadcastManager b = LocalBroadcastManager.getInstance(getContext());
                    Intent i = new Intent(ACTION_FAVORITES_BUTTON_SELECTED);
                    i.putExtra(CONTEXT_CLASS, getContext().getClass().toString());
                    b.sendBroadcast(i);
				}
			}
		});

		updateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(performance != null) setIsSelected(FavoritesList.hasPerformance(performance));
			}
		};
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		IntentFilter f = new IntentFilter();
		f.addAction(FavoritesList.ACTION_FAVORITES_UPDATED);
		// The receiver is registered on attach and removed on detach, so it is held only while the
		// view is in a window.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, f);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
	}

	private void setIsSelected(boolean b)
	{
		// Only an actual change touches FavoritesList or the icon; passing the current state again
		// just rewrites the flag.
		if(b && !selected)
		{
			FavoritesList.addPerformance(performance);
			setImageResource(R.drawable.ic_star_selected);
		}
		else if(!b && selected)
		{
			FavoritesList.removePerformance(performance);
			setImageResource(R.drawable.ic_star);
		}

		selected = b;
	}
	
	@Override
	public boolean isSelected()
	{
		return selected;
	}

	public void setPerformance(Session p)
	{
		performance = p;
		// Brings the star in line with the list for the new session.
		setIsSelected(FavoritesList.hasPerformance(performance));
	}
	
	public Session getPerformance()
	{
		return performance;
	}
}
