package com.welledex.pakofesta.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.fragment.AboutFragment;

/**
 * Provides information about the application to the user.
 */
public class AboutActivity extends AppActivity
{
    /**
     * The programmatically created container needs an ID so the fragment transaction can target
     * it.
     */
    public static final int CONTENT_GROUP_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Set up the toolbar button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Set up the content view
        ViewGroup contentView = new LinearLayout(this);
        contentView.setId(CONTENT_GROUP_ID);
        setContentView(contentView);

        // On recreation, the fragment manager restores the fragment itself. Adding it again would
        // duplicate it.
        if (savedInstanceState == null)
        {
            // During initial setup, plug in the about fragment.
            AboutFragment fragment = new AboutFragment();
            getSupportFragmentManager().beginTransaction().add(CONTENT_GROUP_ID, fragment).commit();
        }
    }

    @Override
    protected boolean onActionBarUpButtonPressed()
    {
        goToHomeActivity();
        return true;
    }
}
