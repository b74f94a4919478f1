/*
 * Shows a content item's HTML body in one TextView, which updateDisplay converts through the host
 * activity's parseHtml.
 */
package com.welledex.pakofesta.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.ContentItem;

/**
 * Displays a user interface for text content.
 */
public class TextContentFragment extends ContentFragment
{
    private TextView textView;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frag_text_content, container, false);
        textView = (TextView)v.findViewById(R.id.text_view);
        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDisplay(ContentItem contentItem)
    {
        String html = contentItem.getBodyHtml();
        // A null or empty body clears any text left from an earlier item.
        if(html==null || html.length() == 0)
            textView.setText("");
        else
            textView.setText(getAppActivity().parseHtml(html));
    }
}
