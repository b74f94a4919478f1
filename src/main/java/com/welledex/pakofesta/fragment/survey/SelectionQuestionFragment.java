package com.welledex.pakofesta.fragment.survey;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.SurveyQuestion;
import com.welledex.pakofesta.model.SurveyQuestionOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates a view for a survey question that presents a number of options and allows the user
 * to select one or multiple of them according to the question type.
 */
public class SelectionQuestionFragment extends SurveyQuestionFragment
{
    /**
     * Compared with ==, so a tag only matches when it was set from this constant itself, not from
     * an equal string made elsewhere.
     */
    private static final String OTHER_OPTION_TAG="OtherOption";

    private TextView questionText;
    private TextView helpText;
    private ViewGroup optionsGroup;

    /**
     * Set by addOtherAnswerField. With several Other options it refers to the last one added.
     */
    private TextView otherOptionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view=inflater.inflate(R.layout.frag_survey_selection, container, false);

        questionText=(TextView)view.findViewById(R.id.question_text);
        helpText=(TextView)view.findViewById(R.id.help_text);
        optionsGroup=(ViewGroup)view.findViewById(R.id.options_group);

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

        //Create the UI elements for each of the options in order
        optionsGroup.removeAllViews();
        // The option views are rebuilt on every call. YESNO buttons carry no tag and are matched
        // back only by their labels "Yes" and "No".
        String type=question.getType();
        if(type.equals(SurveyQuestion.TYPE_YES_NO))
        {
            addRadioButton("Yes", null);
            addRadioButton("No", null);
        }
        else
        {
            List<SurveyQuestionOption> options=question.getOptions();
            // Options are ordered by SurveyQuestionOption's natural ordering before the views are
            // created. Both the display order and the order of saved choices follow it.
            Collections.sort(options);
            for(SurveyQuestionOption option : options)
            {
                String optionTextString;
                Object tag=null;

                //Options contain a special field when we're meant to give the user the option of typing
                //in some text.
                if(option.isOtherOption())
                {
                    optionTextString="Other:";
                    tag=OTHER_OPTION_TAG;
                }
                else
                {
                    optionTextString=option.getOption();
                    tag=option;
                }

                // A type other than SELECTION or MULTISELECT adds no button, although an Other
                // text field is still added below.
                if(type.equals(SurveyQuestion.TYPE_SELECTION))
                    addRadioButton(optionTextString, tag);
                else if(type.equals(SurveyQuestion.TYPE_MULTI_SELECTION))
                    addCheckBox(optionTextString, tag);

                // The text field goes directly after its Other button in the group.
                if(option.isOtherOption())
                    addOtherAnswerField();
            }
        }
    }

    @Override
    public String getResponse()
    {
        ArrayList<String> choices=new ArrayList<String>();

        //Check each of the child views to see if they're checked
        for(int i=0; i<optionsGroup.getChildCount(); i++)
        {
            View v=optionsGroup.getChildAt(i);
            // The Other EditText is a TextView but not Checkable, so the loop skips it.
            if(v instanceof TextView && v instanceof Checkable && ((Checkable)v).isChecked())
            {
                //Special logic for if the "other" option is selected--include whatever text
                //the user has typed in the field
                if(v.getTag()==OTHER_OPTION_TAG)
                {
                    String answerText=otherOptionText.getText().toString();
                    // A blank Other answer is saved as "Not specified" so the choice still carries
                    // a value.
                    if(answerText==null || answerText.length()==0)
                        answerText="Not specified";

                    //Remove any commas, since this will be our delimiter
                    answerText=answerText.replace(",", "");

                    // Typed text "ham, eggs" becomes "Other (ham eggs)".
                    choices.add("Other ("+answerText+")");
                }
                else
                    choices.add(((TextView) v).getText().toString().replace(",", ""));
            }
        }

        //Concatenate all the chosen options together into a single string
        String responseVal=null;
        if(choices.size()==0)
            responseVal=null;
        else
        {
            responseVal=choices.get(0);
            for(int i=1; i<choices.size(); i++)
                responseVal+=","+choices.get(i);
        }
        return responseVal;
    }

    /**
     * responseValue must be non-null. Each checkable is unchecked first, then checked if a choice
     * equals its label or, for the Other option, contains "Other (".
     */
    @Override
    public void setResponse(String responseValue)
    {
        //Use the same delimiter as in getResponse
        String[] choices=responseValue.split(",");

        //Check each option against all of the choices
        for(int i=0; i<optionsGroup.getChildCount(); i++)
        {
            View v=optionsGroup.getChildAt(i);
            if(v instanceof TextView && v instanceof Checkable)
            {
                Checkable field=(Checkable)v;
                // Commas are removed as in getResponse, where they would split the label.
                String checkBoxText=((TextView)v).getText().toString().replace(",", "");
                field.setChecked(false);
                for(String choice : choices)
                {
                    //If the "Other" field matches, parse the user's typed text out of it
                    if(v.getTag()==OTHER_OPTION_TAG && choice.contains("Other ("))
                    {
                        // Strips the 7-character prefix "Other (" and the closing bracket, so
                        // "Other (ham eggs)" gives "ham eggs".
                        String answerText=choice.substring(7, choice.length()-1);
                        otherOptionText.setText(answerText);
                        field.setChecked(true);
                        break;
                    }
                    else if(choice.equals(checkBoxText))
                    {
                        field.setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called when one of the option buttons has had its selection status changed.
     */
    private CompoundButton.OnCheckedChangeListener optionSelectionListener=new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            //If the user has checked the "Other" field then immediately offer them the soft
            //keyboard to type it in
            if(isChecked && compoundButton.getTag()==OTHER_OPTION_TAG)
                otherOptionText.requestFocus();

            // Also fires for changes made in code, including those from setResponse and
            // setOtherOptionChecked.
            notifyResponseChanged();
        }
    };

    /**
     * Add a Radio Button to the group so the user can select one of the options.
     */
    private void addRadioButton(String labelText, Object tag)
    {
        RadioButton button=new RadioButton(getActivity());
        button.setText(labelText);
        button.setTag(tag);
        button.setOnCheckedChangeListener(optionSelectionListener);

        optionsGroup.addView(button);
    }

    /**
     * Add a Checkbox to the group so the user can select zero or more of the options.
     */
    private void addCheckBox(String labelText, Object tag)
    {
        CheckBox button=new CheckBox(getActivity());
        button.setText(labelText);
        button.setTag(tag);
        button.setOnCheckedChangeListener(optionSelectionListener);

        optionsGroup.addView(button);
    }

    /**
     * Add a text box to the group so the user can type an answer in text form.
     */
    private void addOtherAnswerField()
    {
        EditText field=new EditText(getActivity());
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Clicking or focusing the field checks the Other option, so typing there selects it.
        field.setOnClickListener(otherTextClickListener);
        field.setOnFocusChangeListener(otherTextFocusListener);

        LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        optionsGroup.addView(field, layout);
        otherOptionText=field;
    }

    /**
     * Utility method to toggle the check state of the view representing the "Other" option.
     */
    private void setOtherOptionChecked(boolean checked)
    {
        // Null when no Other option was created, for example for YESNO questions, and then nothing
        // is checked.
        View v=optionsGroup.findViewWithTag(OTHER_OPTION_TAG);
        if(v!=null && v instanceof Checkable)
            ((Checkable)v).setChecked(checked);
    }

    /**
     * Called when the user has clicked on the Other text field.
     */
    private View.OnClickListener otherTextClickListener=new View.OnClickListener()
    {
        public void onClick(View v)
        {
            setOtherOptionChecked(true);
        }
    };

    /**
     * Called when the user has moved focus to the Other text field.
     */
    private View.OnFocusChangeListener otherTextFocusListener=new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(hasFocus)
                setOtherOptionChecked(true);
        }
    };
}
