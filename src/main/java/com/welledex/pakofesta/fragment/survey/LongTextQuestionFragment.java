/*
 * Shows a free-text survey question and uses one EditText as the whole response. updateDisplay
 * fills the question and help labels, while getResponse and setResponse read and write the
 * EditText text as is. A TextWatcher reports every edit to the parent through
 * notifyResponseChanged.
 */
package com.welledex.pakofesta.fragment.survey;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.SurveyQuestion;

/**
 * Creates a view for a survey question that allows users to type an answer as a long string of text.
 */
public class LongTextQuestionFragment extends SurveyQuestionFragment
{
    private TextView questionText;
    private TextView helpText;
    private EditText responseText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view=inflater.inflate(R.layout.frag_survey_long_text, container, false);

        questionText=(TextView)view.findViewById(R.id.question_text);
        helpText=(TextView)view.findViewById(R.id.help_text);

        responseText=(EditText)view.findViewById(R.id.response_text);
        // The watcher field is set when the fragment is constructed, so it is never null by the
        // time this runs.
        responseText.addTextChangedListener(textChangedListener);

        return view;
    }

    @Override
    protected void updateDisplay(SurveyQuestion question)
    {
        questionText.setText(question.getQuestionText());

        // Help starts hidden, so a question with null or empty help text does not keep the
        // previous question's help.
        helpText.setVisibility(View.GONE);
        String help=question.getHelpText();
        if(help!=null && help.length()>0)
        {
            helpText.setText(help);
            helpText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getResponse()
    {
        // With nothing typed this returns an empty string, not null.
        return responseText.getText().toString();
    }

    @Override
    public void setResponse(String responseValue)
    {
        // setText fires the watcher, so restoring a response also notifies the listener.
        responseText.setText(responseValue);
    }

    /**
     * Called when the text in the response EditText has been altered.
     */
    private TextWatcher textChangedListener=new TextWatcher()
    {
        public void afterTextChanged(Editable s) { notifyResponseChanged(); }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };
}
