/*
 * Tracks survey submissions handed to a background submission service and updates each survey's
 * stored user state when a result broadcast comes back. On construction, the manager registers a
 * local broadcast receiver for four result actions carrying "app" scheme URIs. The receiver pulls
 * the survey id from the URI and passes it to onSubmissionResult. submitSurvey records the id in
 * an in-progress set before starting the service, so a repeat request for the same survey is
 * ignored until its result arrives. submitPendingSurveys queries the surveys that are open now and
 * submits those whose state is still pending.
 */
package com.welledex.pakofesta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SurveyDao;
import com.welledex.pakofesta.model.Survey;
import com.welledex.pakofesta.model.SurveyUserState;
import com.welledex.pakofesta.service.SurveySubmissionService;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Survey submission manager.
 */
public class SurveyManager
{
    private static final String TAG = "SurveyManager";

    private static SurveyManager instance;
    
    /**
     * Holds the ids handed to the service whose result has not arrived yet. An id is added only in
     * submitSurvey and removed only in onSubmissionResult, so a failed result also clears it and
     * allows a later retry.
     */
    private HashSet<Long> submissionsInProgress = new HashSet<>();
    private BroadcastReceiver submissionResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action names the outcome and the data URI names the survey; a broadcast missing
            // either is dropped.
            String submissionResult = intent.getAction();
            Uri surveyUri = intent.getData();
            if (surveyUri == null || submissionResult == null)
                return;
            Long surveyId = UriResolver.getSurveyIdFromUri(surveyUri);
            if (surveyId == null)
                return;
            
            onSubmissionResult(surveyId, submissionResult);
        }
    };
    
    public SurveyManager()
    {
        IntentFilter filter = new IntentFilter();
        // Because a data scheme is set, only intents whose data URI uses the "app" scheme match;
        // result intents without data are not delivered.
        filter.addDataScheme(UriResolver.SCHEME_APP);
        filter.addAction(SurveySubmissionService.ACTION_SURVEY_SUBMISSION_DONE);
        filter.addAction(SurveySubmissionService.ACTION_SURVEY_SUBMISSION_FAILED);
        filter.addAction(SurveySubmissionService.ACTION_SURVEY_SUBMISSION_REJECTED);
        filter.addAction(SurveySubmissionService.ACTION_SURVEY_SUBMISSION_NOT_READY);
        // Registers against the application context once per instance; nothing in this class
        // unregisters it.
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(submissionResultReceiver, filter);
    }
    
    /**
     * Send off any open surveys that are still pending submission.
     */
    public void submitPendingSurveys()
    {
        new FindPendingSurveysTask().execute();
    }
    
    public void submitSurvey(SurveyUserState surveyState)
    {
        // This duplicate guard keeps a survey from being sent twice while an earlier submission is
        // still awaiting its result.
        if (!submissionsInProgress.contains(surveyState.getSurveyId()))
        {
            submissionsInProgress.add(surveyState.getSurveyId());
            Intent subIntent = new Intent(App.getContext(), SurveySubmissionService.class);
            subIntent.putExtra(SurveySubmissionService.EXTRA_SURVEY_STATE, surveyState);
            App.getContext().startService(subIntent);
        }
    }
    
    private void onSubmissionResult(long surveyId, String result)
    {
        // A result for an id that is not in progress is ignored, for example a second broadcast
        // for the same survey.
        if (submissionsInProgress.contains(surveyId))
        {
            submissionsInProgress.remove(surveyId);
            UserStateManager usm = UserStateManager.getInstance();
            SurveyUserState state = usm.getStateForSurvey(surveyId);

            // On success only the pending flag is cleared; the survey stays complete.
            if (result.equals(SurveySubmissionService.ACTION_SURVEY_SUBMISSION_DONE))
            {
                state.setSurveyIsPendingSubmission(false);
                usm.storeSurveyState(state);
            }
            else if (result.equals(SurveySubmissionService.ACTION_SURVEY_SUBMISSION_REJECTED) ||
                    result.equals(SurveySubmissionService.ACTION_SURVEY_SUBMISSION_NOT_READY))
            {
                //Resubmitting this data can't succeed, so the survey has to be filled in again
                state.setSurveyIsPendingSubmission(false);
                state.setSurveyIsComplete(false);
                usm.storeSurveyState(state);
            }
            //Otherwise the survey stays pending and is tried again later.
        }
    }
    
    private class FindPendingSurveysTask extends DataQueryTask<Void, Void, List<Survey>>
    {
        @Override
        protected void onPreExecute()
        {
            //None needed
        }

        @Override
        protected List<Survey> doQuery(DaoSession session,
                                          Void... params)
        {
            Date now = new Date();
            QueryBuilder<Survey> query = session.getSurveyDao().queryBuilder();
            // Matches surveys whose open date is at or before now and whose close date is either
            // absent or still ahead. For example, a survey closing exactly at now is excluded.
            query.where(SurveyDao.Properties.OpenDate.le(now),
                    query.or(SurveyDao.Properties.CloseDate.isNull(),
                            SurveyDao.Properties.CloseDate.gt(now)));
            // Sorting by name means submissions start in name order.
            return query.orderAsc(SurveyDao.Properties.Name).list();
        }
        
        @Override
        protected void onPostExecute(List<Survey> result)
        {
            UserStateManager stateMgr = UserStateManager.getInstance();
            for (Survey survey : result)
            {
                // Skipping these here spares a state lookup; submitSurvey would ignore them
                // anyway.
                if (submissionsInProgress.contains(survey.getId()))
                    continue;

                SurveyUserState userState = stateMgr.getStateForSurvey(survey);
                // Surveys with no stored state, or whose state is not pending, are left alone.
                if (userState == null || !userState.surveyIsPendingSubmission())
                    continue;
                
                Log.d(TAG, "Survey ID "+survey.getId()+" is ready for submission.");
                submitSurvey(userState);
            }
        }
    }
    
    /**
     * Get the singleton instance of the class.
     */
    public static synchronized SurveyManager getInstance()
    {
        // Lazily creates the shared instance; synchronized so two first calls cannot each build
        // one and register two receivers.
        if (instance == null)
            instance = new SurveyManager();
        return instance;
    }

}
