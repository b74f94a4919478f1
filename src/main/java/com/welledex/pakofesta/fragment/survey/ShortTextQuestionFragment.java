package com.welledex.pakofesta.fragment.survey;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.SurveyQuestion;

/**
 * Creates a view for a survey question that allows users to type an answer as a short string of text.
 */
public class ShortTextQuestionFragment extends SurveyQuestionFragment
{
    /**
     * Must equal the first option's text exactly, braces and case included.
     */
    private static final String OPTION_NUMERIC="{Numeric}";

    private TextView questionText;
    private TextView helpText;
    private EditText responseText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view=inflater.inflate(R.layout.frag_survey_short_text, container, false);

        questionText=(TextView)view.findViewById(R.id.question_text);
        helpText=(TextView)view.findViewById(R.id.help_text);

        responseText=(EditText)view.findViewById(R.id.response_text);
        // Also fires when setResponse sets the text, so restored values are reported as changes.
        responseText.addTextChangedListener(textChangedListener);

        return view;
    }

    /**
     * The input type is set on every call in both branches, so a field reused for a text question
     * after a numeric one goes back to plain text. TYPE_CLASS_NUMBER alone allows digits without a
     * sign or decimal point.
     */
    @Override
    protected void updateDisplay(SurveyQuestion question)
    {
        questionText.setText(question.getQuestionText());

        helpText.setVisibility(View.GONE);
        String help=question.getHelpText();
        if(help!=null && help.length()>0)
        {
            helpText.setText(help);
            helpText.setVisibility(View.VISIBLE);
        }

        //If the question is meant to be a numeric input, enable only digits in the text box
        if(question.getOptions().size()>0 && question.getOptions().get(0).getOption().equals(OPTION_NUMERIC))
            responseText.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            responseText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public String getResponse()
    {
        return responseText.getText().toString();
    }

    @Override
    public void setResponse(String responseValue)
    {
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
