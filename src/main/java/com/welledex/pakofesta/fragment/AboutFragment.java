package com.welledex.pakofesta.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.R;
import com.welledex.util.IOTool;

import java.io.IOException;
import java.io.InputStream;

public class AboutFragment extends AppFragment
{
    private static final String TAG = "AboutFragment";
    
    private TextView appVersion;
    private TextView copyright;
    private ImageButton logo;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_about, container, false);
        appVersion = (TextView)v.findViewById(R.id.app_version);
        copyright = (TextView)v.findViewById(R.id.copyright);
        logo = (ImageButton)v.findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getAppActivity().launchUri(Uri.parse("http://developer.example"));
            }
        });
        appVersion.setText("Version " + App.getVersion());
        InputStream copyrightStream = getResources().openRawResource(R.raw.copyright_text);
        try
        {
            copyright.setText(IOTool.readString(copyrightStream));
        }
        catch(IOException e)
        {
            Log.e(TAG, "Unable to read copyright text", e);
        }
        return v;
    }

    @Override
    public String getActionBarTitle()
    {
        return "About";
    }
}
