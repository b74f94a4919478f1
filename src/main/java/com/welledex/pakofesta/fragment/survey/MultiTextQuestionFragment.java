package com.welledex.pakofesta.fragment.survey;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.SurveyQuestion;
import com.welledex.pakofesta.model.SurveyQuestionOption;

import java.util.ArrayList;

/**
 * Creates a view for a survey question that allows users to type answers as a small number
 * of short pieces of text.  The number of text boxes to display is determined by the first
 * option of the question.
 */
public class MultiTextQuestionFragment extends SurveyQuestionFragment
{
    private TextView questionText;
    private TextView helpText;
    private ViewGroup answersGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view=inflater.inflate(R.layout.frag_survey_multi_text, container, false);

        questionText=(TextView)view.findViewById(R.id.question_text);
        helpText=(TextView)view.findViewById(R.id.help_text);
        answersGroup=(ViewGroup)view.findViewById(R.id.answers_group);

        return view;
    }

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

        //By default only show a single answer text box
        int numAnswerFields=1;
        if(question.getOptions().size()>0)
        {
            //If the question contains a non-zero integer first option then we should be prepared
            //to show that many answer text boxes at once
            SurveyQuestionOption numFieldsOption=question.getOptions().get(0);
            // The first option must be a decimal integer string, or parseInt throws
            // NumberFormatException. Zero still shows one box, and a negative count leaves the
            // group empty.
            numAnswerFields=Integer.parseInt(numFieldsOption.getOption());
            if(numAnswerFields==0)
                numAnswerFields=1;
        }

        //Show as many answer boxes as we need to
        answersGroup.removeAllViews();
        // Clearing first stops repeated calls from stacking boxes. With a single box, that box is
        // both first and last.
        for(int i=0; i<numAnswerFields; i++)
            addAnswerField(i==0, i==numAnswerFields-1);
    }

    @Override
    public String getResponse()
    {
        ArrayList<String> answers=new ArrayList<String>();

        //Check each child view to see if it's a TextView
        for(int i=0; i<answersGroup.getChildCount(); i++)
        {
            View v=answersGroup.getChildAt(i);
            // Empty boxes are skipped, so boxes "a", "", "c" give "a,c", and no typed text at all
            // gives null.
            if(v instanceof TextView)
            {
                //Get the text that the user has typed
                TextView textV=(TextView)v;
                String text=textV.getText().toString();
                //Remove any commas, since this will be our delimiter
                text=text.replace(",", "");
                if(text!=null && text.length()>0)
                    answers.add(text);
            }
        }

        //Concatenate all the entered answers together into a single string
        String responseVal=null;
        if(answers.size()==0)
            responseVal=null;
        else
        {
            responseVal=answers.get(0);
            for(int i=1; i<answers.size(); i++)
                responseVal+=","+answers.get(i);
        }
        return responseVal;
    }

    /**
     * responseValue must be non-null. Values fill boxes by child position, so "a,c" restored into
     * three boxes gives "a", "c", "" and the gap from an empty box is not kept. Each setText also
     * fires notifyResponseChanged.
     */
    @Override
    public void setResponse(String responseValue)
    {
        //Use the same delimiter as in getResponse
        String[] answers=responseValue.split(",");

        //Assign the values in the answer array to each displayed TextView
        for(int i=0; i<answersGroup.getChildCount(); i++)
        {
            View v=answersGroup.getChildAt(i);
            if(v instanceof TextView)
            {
                // Boxes beyond the stored values are cleared so that no earlier text remains.
                if(i<answers.length)
                    ((TextView)v).setText(answers[i]);
                else
                    ((TextView)v).setText("");
            }
        }
    }

    /**
     * Called when the text in one of the EditTexts has changed.
     */
    private TextWatcher textChangedListener=new TextWatcher()
    {
        public void afterTextChanged(Editable s) { notifyResponseChanged(); }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Add a text box to the group to collect one of the answers.
     */
    private void addAnswerField(boolean isFirst, boolean isLast)
    {
        EditText field=new EditText(getActivity());
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        // All boxes share one watcher, so an edit in any of them notifies the listener.
        field.addTextChangedListener(textChangedListener);

        //If we're making the final text field in the set, add the "done" button to the keyboard
        if(isLast)
            field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        else
            field.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //If we're making the first text box in the set, add a bit of padding above it
        if(isFirst)
            layout.setMargins(0, getAppActivity().dipsToPixels(20.0F), 0, 0);

        answersGroup.addView(field, layout);
        // Focus goes to the first box so typing starts at the top. Later boxes are reached through
        // the keyboard's next action.
        if(isFirst)
            field.requestFocus();
    }
}
