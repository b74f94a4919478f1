package com.welledex.pakofesta.fragment.survey;

import android.app.Activity;
import android.os.Bundle;

import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.model.SurveyQuestion;

/**
 * A fragment that can be embedded in a parent fragment or activity to display and
 * allow editing of a survey question.
 */
public abstract class SurveyQuestionFragment extends AppFragment
{
    /**
     * Picked up in onAttach only when the host activity implements it.
     */
    public interface OnResponseChangedListener
    {
        /**
         * Called when the user has altered the response value in a SurveyQuestionFragment.
         */
        public void onResponseChanged(SurveyQuestionFragment sender);
    }

    private SurveyQuestion question;
    private OnResponseChangedListener onResponseChangedListener;

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        setTrackingScreenName("");

        // Draws a question that was set before the views existed.
        if(question!=null)
            updateDisplay(question);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // When the activity does not implement the interface, change notifications are dropped.
        if(activity instanceof OnResponseChangedListener)
            onResponseChangedListener=(OnResponseChangedListener)activity;
    }

    public SurveyQuestion getQuestion()
    {
        return question;
    }

    /**
     * Applies a SurveyQuestion to be displayed by this fragment.
     */
    public void setQuestion(SurveyQuestion question)
    {
        // Compared by reference, so passing the same object again does not redraw even if its
        // contents changed.
        if(question!=this.question)
        {
            this.question=question;
            // The views may not exist before the fragment is added. onActivityCreated draws the
            // stored question at that point.
            if(isAdded())
                updateDisplay(question);
        }
    }

    protected OnResponseChangedListener getOnResponseChangedListener()
    {
        return this.onResponseChangedListener;
    }

    /**
     * Must be implemented by subclasses to update the GUI elements they use to display and
     * edit the response.
     */
    protected abstract void updateDisplay(SurveyQuestion question);

    /**
     * Must be implemented by subclasses to return the user's current response value.
     */
    public abstract String getResponse();

    /**
     * Must be implemented by subclasses to set the value of the response.
     */
    public abstract void setResponse(String responseString);

    /**
     * Must be called by subclasses to notify the containing fragment or activity of a change
     * in response value.
     */
    protected void notifyResponseChanged()
    {
        if(onResponseChangedListener!=null)
            onResponseChangedListener.onResponseChanged(this);
    }
}
