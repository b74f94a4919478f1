package com.welledex.pakofesta.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.fragment.ConfigFragment;

/**
 * Hosts the config fragment.
 */
public class ConfigActivity extends AppActivity {
  
  /**
   * Fixed id given to the root layout so the fragment transaction below can target it.
   */
  public static final int CONTENT_GROUP_ID = 1;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Enable the Up action bar button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    //Create the content view
    ViewGroup layout = new LinearLayout(this);
    layout.setId(CONTENT_GROUP_ID);
    setContentView(layout);
    
    //Add the fragment to the content view
    if(savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
        .add(CONTENT_GROUP_ID, new ConfigFragment())
        .commit();
    }
  }
  
  @Override
  protected boolean onActionBarUpButtonPressed() {
    goToHomeActivity();
    return true;
  }
}
