/*
 * Drives a survey screen through welcome, agreement, question and message states. A survey id from
 * the launch URI is loaded on a background task. updateDisplay then sorts the questions, restores
 * the saved user state and picks the first screen. setCurrentState clears every view and shows the
 * chosen screen; in the question state, setQuestionIndex builds a fragment for the question's type
 * and updateButtons keeps navigation in step with the answer. Answers are copied from the fragment
 * into the user state on every move, pause and reload, saved or cleared through the user-state
 * manager, and submitted when the last question is finished.
 */
package com.welledex.pakofesta.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.SurveyManager;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.UserStateManager;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SurveyDao;
import com.welledex.pakofesta.fragment.survey.LongTextQuestionFragment;
import com.welledex.pakofesta.fragment.survey.MultiTextQuestionFragment;
import com.welledex.pakofesta.fragment.survey.SelectionQuestionFragment;
import com.welledex.pakofesta.fragment.survey.ShortTextQuestionFragment;
import com.welledex.pakofesta.fragment.survey.SurveyQuestionFragment;
import com.welledex.pakofesta.model.Survey;
import com.welledex.pakofesta.model.SurveyQuestion;
import com.welledex.pakofesta.model.SurveyUserState;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SurveyActivity extends AppActivity implements SurveyQuestionFragment.OnResponseChangedListener {
    private static final String TAG = "SurveyActivity";

    /**
     * Survey being shown; stays null until the load task delivers a result.
     */
    private Survey entity;
    /**
     * The survey's question list, sorted in place in updateDisplay; questionIndex indexes into it.
     */
    private List<SurveyQuestion> sortedQuestions;
    /**
     * Answers for this survey; null until first display, and being non-null is what marks a later
     * updateDisplay call as a reload.
     */
    private SurveyUserState userState;
    /**
     * Position in sortedQuestions; setQuestionIndex ignores any value outside 0 to size - 1.
     */
    private int questionIndex;

    private UIState currentState;
    private LoadTask loadTask;

    private ScrollView scrollView;
    private ProgressBar progressBar;
    private ViewGroup contentGroup, navigationGroup;
    private Button leftButton, middleButton, rightButton;

    /**
     * Screens the activity can show; setCurrentState lays out each one, and the middle button's
     * action depends on which is current.
     */
    private enum UIState {
        INITIAL,
        WELCOME,
        AGREEMENT,
        QUESTION_DISPLAY,
        FINISHED,
        COMPLETED_PREVIOUSLY,
        NO_ANSWERS,
        CLOSED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_survey);

        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        contentGroup = (ViewGroup)findViewById(R.id.content_group);
        navigationGroup = (ViewGroup)findViewById(R.id.navigation_group);
        leftButton = (Button)findViewById(R.id.left_button);
        middleButton = (Button)findViewById(R.id.middle_button);
        rightButton = (Button)findViewById(R.id.right_button);

        leftButton.setOnClickListener(prevButtonClickListener);
        middleButton.setOnClickListener(messageButtonClickListener);
        rightButton.setOnClickListener(nextButtonClickListener);

        contentGroup.setClickable(true);
        contentGroup.setOnClickListener(backgroundClickListener);

        // Starts with every view hidden, since the survey is not loaded yet.
        setCurrentState(UIState.INITIAL);

        // The launch URI carries the survey id; see loadData.
        loadData(getIntent().getData());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Captures the answer on the visible question before saving; outside the question state
        // this does nothing.
        storeCurrentResponse();

        // A completed survey is left as finishSurvey saved it. Without responses, saveUserState
        // clears the stored state rather than writing an empty one.
        if (userState != null && !userState.surveyIsComplete())
            saveUserState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A load still running would show its screens and dialog on the closed activity.
        if (loadTask != null)
            loadTask.cancel(false);
    }

    @Override
    protected void onDataSetUpdated() {
        // Before the first load finishes there is nothing to refresh; the load task itself
        // displays the current data.
        if (entity != null)
            reloadData(getIntent().getData());

        super.onDataSetUpdated();
    }

    @Override
    protected boolean onActionBarUpButtonPressed() {
        goToHomeActivity();
        return true;
    }

    /**
     * The question fragment lives in content_group; on welcome and message screens this is null
     * because those screens inflate plain views there.
     */
    private SurveyQuestionFragment getQuestionFragment() {
        return (SurveyQuestionFragment)getSupportFragmentManager().findFragmentById(R.id.content_group);
    }

    /**
     * Handles four cases: removing a fragment, attaching one where inflated views may still sit
     * (cleared first so they do not stay under it), keeping the same fragment, or clearing plain
     * views when no fragment is wanted at all.
     */
    private void setQuestionFragment(SurveyQuestionFragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        SurveyQuestionFragment currentFragment = getQuestionFragment();
        if (currentFragment != null && newFragment == null)
            fm.beginTransaction().remove(currentFragment).commit();
        else if (newFragment != null)
        {
            if (currentFragment == null)
                contentGroup.removeAllViews();
            if (newFragment != currentFragment)
                fm.beginTransaction().replace(R.id.content_group, newFragment).commit();
        }
        else
            contentGroup.removeAllViews();

        // Runs the commit at once so getQuestionFragment sees the change immediately; showQuestion
        // and updateButtons read it right after this returns.
        fm.executePendingTransactions();
    }

    private void setQuestionIndex(int newIndex) {
        // Out-of-range moves are ignored, e.g. Previous at index 0 asks for -1 and nothing
        // changes.
        if (newIndex < 0 || newIndex >= sortedQuestions.size())
            return;

        questionIndex = newIndex;
        showQuestion(getCurrentQuestion());
        scrollView.scrollTo(0, 0);
        // Progress counts questions before the current one: on question 3 of 5 (index 2) the bar
        // shows 2 of 5.
        progressBar.setMax(sortedQuestions.size());
        progressBar.setProgress(questionIndex);

        updateButtons();
    }

    private SurveyQuestion getCurrentQuestion() {
        // Null on any non-question screen, which makes storeCurrentResponse a no-op there.
        if (entity == null || currentState != UIState.QUESTION_DISPLAY)
            return null;
        return sortedQuestions.get(questionIndex);
    }

    private String getCurrentResponse() {
        SurveyQuestionFragment frag = getQuestionFragment();
        if (frag == null)
            return null;
        return frag.getResponse();
    }

    private void storeCurrentResponse() {
        SurveyQuestion question = getCurrentQuestion();
        if (question != null) {
            String response = getCurrentResponse();
            // An empty answer removes the entry rather than storing an empty string.
            if (response == null || response.length() == 0)
                userState.removeResponseForQuestion(question.getId());
            else
                userState.setResponseForQuestion(question.getId(), response);
        }
    }

    private void loadUserState() {
        if (entity == null) {
            userState = null;
        }
        else {
            // Falls back to a new, empty state when nothing is stored for this survey.
            userState = UserStateManager.getInstance().getStateForSurvey(entity);
            if (userState == null)
                userState = new SurveyUserState(entity.getId());
        }
    }

    private void saveUserState() {
        // The index is saved so a later visit can resume on the same question.
        if (userState != null && userState.hasResponses()) {
            userState.setLastViewedQuestionIndex(questionIndex);
            UserStateManager.getInstance().storeSurveyState(userState);
        }
        else if (entity != null) {
            // With no answers the stored record is deleted; the Start Again choice relies on this.
            UserStateManager.getInstance().clearStateForSurvey(entity.getId());
        }
    }

    /**
     * Must run only in the question state, where getCurrentQuestion is non-null.
     */
    private void updateButtons() {
        SurveyQuestion question = getCurrentQuestion();
        // The last question is always labelled Finish, even when optional and unanswered; Skip
        // appears only on earlier optional questions left empty.
        String response = getCurrentResponse();

        //Update left button text
        leftButton.setText("Previous");

        //Update middle button text
        //(It is set when showing various messages)

        //Update right button text
        if (questionIndex == sortedQuestions.size() - 1)
            rightButton.setText("Finish");
        else if (!question.getIsMandatory() && (response == null || response.length() == 0))
            rightButton.setText("Skip");
        else
            rightButton.setText("Next");

        //Ensure proper buttons are enabled
        leftButton.setEnabled(questionIndex > 0);
        // Optional questions can always be left; a mandatory one needs a non-empty answer, so this
        // is re-checked on every onResponseChanged call.
        rightButton.setEnabled(question.getIsMandatory() == false || (response != null && response.length() > 0));
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        if (getCurrentFocus() != null)
        {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void finishSurvey() {
        // A survey with no answers is not submitted; the user sees a message and can start over.
        if (userState.hasResponses()) {
            // The Next handler already stored the last answer, so removing the fragment here loses
            // nothing.
            setCurrentState(UIState.FINISHED);
            userState.setSurveyIsComplete(true);
            userState.setSurveyIsPendingSubmission(true);
            saveUserState();
            // Both flags are saved before submission is requested.
            SurveyManager.getInstance().submitSurvey(userState);
        }
        else {
            setCurrentState(UIState.NO_ANSWERS);
        }
    }

    /**
     * Taps on empty content dismiss the keyboard; contentGroup is made clickable in onCreate for
     * this.
     */
    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
        }
    };

    private View.OnClickListener prevButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The answer must be stored before moving, because setQuestionIndex replaces the
            // fragment that holds it.
            storeCurrentResponse();
            hideKeyboard();
            setQuestionIndex(questionIndex - 1);
        }
    };

    private View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            storeCurrentResponse();
            hideKeyboard();
            // On the last question Next acts as Finish.
            if (questionIndex == sortedQuestions.size() - 1)
                finishSurvey();
            else
                setQuestionIndex(questionIndex + 1);
        }
    };

    private View.OnClickListener messageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The middle button is the only control on welcome, agreement and message screens; its
            // action follows the current state.
            switch (currentState) {
                case WELCOME:
                    // No agreement text skips straight to the first question.
                    if (entity.getAgreementHtml() == null || entity.getAgreementHtml().length() <= 0) {
                        questionIndex = 0;
                        setCurrentState(UIState.QUESTION_DISPLAY);
                    }
                    else
                        setCurrentState(UIState.AGREEMENT);
                    break;

                case AGREEMENT:
                    questionIndex = 0;
                    setCurrentState(UIState.QUESTION_DISPLAY);
                    break;

                case NO_ANSWERS:
                    // Going back after an empty submission restarts from the first question with
                    // the user state unchanged.
                    questionIndex = 0;
                    setCurrentState(UIState.QUESTION_DISPLAY);
                    break;

                // End states close the activity.
                case FINISHED: case COMPLETED_PREVIOUSLY: case CLOSED:
                    finish();
                    break;

                case INITIAL: case QUESTION_DISPLAY: default:
                    //Do nothing
                    break;
            }
        }
    };

    /**
     * Shown when a saved, unfinished survey is opened.
     */
    private DialogInterface.OnClickListener resumeDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Resumes at the question index restored from lastViewedQuestionIndex in
                    // updateDisplay.
                    setCurrentState(UIState.QUESTION_DISPLAY);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Discards all answers; saving a state without responses deletes the stored
                    // one. The welcome screen stays up, and Start then begins at question 0.
                    userState = new SurveyUserState(entity.getId());
                    saveUserState();
                    break;
            }
        }
    };

    @Override
    public void onResponseChanged(SurveyQuestionFragment questionFragment) {
        // Any answer change can alter whether the right button is enabled and whether it reads
        // Skip or Next.
        updateButtons();
    }

    private void showQuestion(SurveyQuestion question) {
        String type = question.getType();
        SurveyQuestionFragment frag = null;

        // Yes/no, single and multiple selection share one fragment type.
        if (type.equals(SurveyQuestion.TYPE_YES_NO) || type.equals(SurveyQuestion.TYPE_SELECTION) ||
                type.equals(SurveyQuestion.TYPE_MULTI_SELECTION)) {
            frag = new SelectionQuestionFragment();
        }
        else if (type.equals(SurveyQuestion.TYPE_SHORT_TEXT)) {
            frag = new ShortTextQuestionFragment();
        }
        else if (type.equals(SurveyQuestion.TYPE_MULTI_SHORT_TEXT)) {
            frag = new MultiTextQuestionFragment();
        }
        else if (type.equals(SurveyQuestion.TYPE_LONG_TEXT)) {
            frag = new LongTextQuestionFragment();
        }

        // An unrecognised type leaves frag null, so the content area is simply cleared.
        setQuestionFragment(frag);

        if (frag != null) {
            // Set after setQuestionFragment, which has already attached the fragment.
            frag.setQuestion(question);

            // Restores an earlier answer, e.g. after Previous or on resume.
            String existingResponse = userState.getResponseForQuestion(question.getId());
            if (existingResponse != null)
                frag.setResponse(existingResponse);
        }
    }

    private void showMessage(String message, int iconResource, String buttonText) {
        setQuestionFragment(null);
        // With a root given, inflate attaches the layout to contentGroup and returns contentGroup,
        // so the lookups below search inside it.
        View content = getLayoutInflater().inflate(R.layout.survey_message, contentGroup);
        TextView textView = (TextView)content.findViewById(R.id.message_text);
        ImageView iconImage = (ImageView)content.findViewById(R.id.icon_image);
        textView.setText(message);
        iconImage.setImageResource(iconResource);
        middleButton.setText(buttonText);
        contentGroup.setVisibility(View.VISIBLE);
        navigationGroup.setVisibility(View.VISIBLE);
        middleButton.setVisibility(View.VISIBLE);
    }

    private void setCurrentState(UIState state) {
        // Every state starts from a blank screen: all views hidden and any question fragment
        // removed, so inflated screens never pile up.
        progressBar.setVisibility(View.GONE);
        contentGroup.setVisibility(View.GONE);
        navigationGroup.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        middleButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        setQuestionFragment(null);

        // Assigned before the switch because setQuestionIndex, called for the question state,
        // reads it through getCurrentQuestion.
        currentState = state;
        switch (state) {
            case INITIAL:
                //Do nothing
                break;

            case WELCOME:
                View content = getLayoutInflater().inflate(R.layout.survey_welcome, contentGroup);
                TextView textView = (TextView)content.findViewById(R.id.welcome_text);
                textView.setText(entity.getWelcomeMessage());
                contentGroup.setVisibility(View.VISIBLE);
                navigationGroup.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                middleButton.setText("Start");
                break;

            case AGREEMENT:
                content = getLayoutInflater().inflate(R.layout.survey_agreement, contentGroup);
                textView = (TextView)content.findViewById(R.id.agreement_text);
                textView.setText(parseHtml(entity.getAgreementHtml()));
                contentGroup.setVisibility(View.VISIBLE);
                navigationGroup.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                middleButton.setText("I Agree");
                break;

            case NO_ANSWERS:
                showMessage(getResources().getString(R.string.survey_no_answers), R.drawable.exclamation, "Go Back");
                break;

            case FINISHED:
                showMessage(entity.getThankyouMessage(), R.drawable.tick, "OK");
                break;

            case COMPLETED_PREVIOUSLY:
                showMessage(getResources().getString(R.string.survey_completed_previously), R.drawable.tick, "OK");
                break;

            case CLOSED:
                showMessage(entity.getClosedMessage(), R.drawable.main_logo, "OK");
                break;

            case QUESTION_DISPLAY:
                //Note: The questions themselves are populated by the call to setQuestionIndex()
                progressBar.setVisibility(View.VISIBLE);
                contentGroup.setVisibility(View.VISIBLE);
                navigationGroup.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // Re-shows the question at the kept index, which is how a reload re-renders the
                // current question.
                setQuestionIndex(questionIndex);
                break;
        }
    }

    private void updateDisplay() {
        //Update title if necessary
        CharSequence currentTitle = getSupportActionBar().getTitle();
        // The title and tracking screen name are set only when the survey name differs from the
        // shown title.
        if (currentTitle == null || !currentTitle.equals(entity.getName())) {
            getSupportActionBar().setTitle(entity.getName());
            App.setTrackingScreenName(entity.getName());
        }

        //Sort the question list
        sortedQuestions = entity.getQuestions();
        // Sorts the survey's own list in place, using the questions' natural order.
        Collections.sort(sortedQuestions);

        //Determine whether this is a reload of data that is already displayed
        boolean isReload = userState != null;

        //Update question index and/or load user state from the database
        if (isReload) {
            // Only the clamp applies on reload: if the refreshed survey now has fewer questions,
            // e.g. index 5 with 3 questions, it drops to 2.
            if (questionIndex >= sortedQuestions.size())
                questionIndex = sortedQuestions.size() - 1;
        }
        else {
            // On first display the saved index is used only if it still points at an existing
            // question.
            loadUserState();
            int lastViewedQuestionIndex = userState.getLastViewedQuestionIndex();
            if (lastViewedQuestionIndex >= 0 && lastViewedQuestionIndex < sortedQuestions.size())
                questionIndex = lastViewedQuestionIndex;
        }

        //Determine whether the survey is open
        Date now = new Date();
        // Both bounds are inclusive and a missing close date means no end; a survey whose open
        // date is later than now counts as closed.
        boolean isOpen = !entity.getOpenDate().after(now) && (entity.getCloseDate() == null || !entity.getCloseDate().before(now));

        //Show an appropriate message/question
        if (!isOpen || sortedQuestions.size() == 0) {
            // A survey with no questions is shown as closed, which also covers the index becoming
            // -1 in the clamp above.
            setCurrentState(UIState.CLOSED);
        }
        else if (userState.surveyIsComplete()) {
            setCurrentState(UIState.COMPLETED_PREVIOUSLY);
        }
        else if (isReload) {
            // Rebuilds whatever screen was showing with the refreshed data.
            setCurrentState(currentState);
        }
        else {
            setCurrentState(UIState.WELCOME);
            // Saved answers from an earlier visit bring up a choice, over the welcome screen,
            // between resuming and starting over.
            if (userState.hasResponses()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.survey_resume_question)
                        .setPositiveButton("Resume", resumeDialogListener)
                        .setNegativeButton("Start Again", resumeDialogListener)
                        .show();
            }
        }
    }

    private void loadData(Uri uri) {
        // A null id means the URI did not resolve to a survey, and the activity closes.
        Long id = UriResolver.getSurveyIdFromUri(uri);
        if (id == null) {
            Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: " + uri);
            finish();
        }
        else {
            // The task reference is kept so onDestroy can cancel it.
            loadTask = new LoadTask();
            loadTask.execute(id);
        }
    }

    private void reloadData(Uri uri) {
        try {
            // Stores the visible answer first, since updateDisplay rebuilds the question fragment.
            storeCurrentResponse();
            entity.refresh();
            updateDisplay();
        }
        catch (Exception e) {
            // Any exception from refreshing or redisplaying closes the activity.
            finish();
        }
    }

    /**
     * Loads one survey by id; onPostExecute closes the activity when none is found, otherwise
     * keeps and displays it.
     */
    private class LoadTask extends DataQueryTask<Long, Void, Survey> {
        @Override
        protected Survey doQuery(DaoSession session, Long... params) {
            return session.getSurveyDao().load(params[0]);
        }

        @Override
        protected void onPostExecute(Survey result) {
            if (result == null) {
                Log.e(TAG, "Survey not found.");
                finish();
            }
            else {
                entity = result;
                updateDisplay();
            }
        }
    }

    /**
     * Returns a URI for the survey with the lowest display order, or null when there are none. The
     * query runs on the calling thread.
     */
    public static Uri getUriForDefaultSurvey() {
        List<Survey> list = DataStoreManager.getInstance().getDataAccessSession().getSurveyDao().queryBuilder()
                .orderAsc(SurveyDao.Properties.DisplayOrder).list();
        return list.size() > 0 ? UriResolver.getUriForSurveyId(list.get(0).getId()) : null;
    }
}
