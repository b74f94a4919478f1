/*
 * Submits survey responses from a background intent service. It reads a SurveyUserState from the
 * intent extras and checks that it is pending submission and has responses. It then encodes each
 * non-null response as a form field and sends it through the default ServiceConnector's request
 * and client. The result is reported as a local broadcast whose action names the outcome and whose
 * data URI identifies the survey, so listeners can tell which survey it concerns.
 */
package com.welledex.pakofesta.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.ServiceConnector;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.model.SurveyUserState;
import com.welledex.util.IOTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SurveySubmissionService extends IntentService
{
	private static final String TAG = "SurveySubmissionService";
	
	/**
	 * Callers must put a SurveyUserState under this key; if the value is absent or of another
	 * type, the service only logs and returns, and no result broadcast is sent.
	 */
	public static final String EXTRA_SURVEY_STATE = "com.welledex.pakofesta.EXTRA_SURVEY_STATE";
	
	/**
	 * Result actions: DONE for HTTP 200, REJECTED for any 4xx status, FAILED for any other status
	 * or an IOException, and NOT_READY when the state checks fail.
	 */
	public static final String ACTION_SURVEY_SUBMISSION_DONE = "com.welledex.pakofesta.ACTION_SURVEY_SUBMISSION_DONE";
	public static final String ACTION_SURVEY_SUBMISSION_REJECTED = "com.welledex.pakofesta.ACTION_SURVEY_SUBMISSION_REJECTED";
	public static final String ACTION_SURVEY_SUBMISSION_FAILED = "com.welledex.pakofesta.ACTION_SURVEY_SUBMISSION_FAILED";
	public static final String ACTION_SURVEY_SUBMISSION_NOT_READY = "com.welledex.pakofesta.ACTION_SURVEY_SUBMISSION_NOT_READY";
	
	public SurveySubmissionService()
	{
		super("SurveySubmissionService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		//Get the survey details
		Bundle extras = intent.getExtras();
		Object obj = extras.get(EXTRA_SURVEY_STATE);
		if (obj == null || !(obj instanceof SurveyUserState))
		{
			Log.e(TAG, "Service was called without a survey state object");
			return;
		}
		
		submitSurvey((SurveyUserState)obj);
	}
	
	private void submitSurvey(SurveyUserState surveyState)
	{
		//Check the survey is in an acceptable state for submission
		if (!surveyState.surveyIsPendingSubmission())
		{
			Log.e(TAG, "Unable to submit survey "+surveyState.getSurveyId()+": Survey is not ready for submission.");
			// NOT_READY is sent before any network work, so a listener can tell a local
			// precondition failure from a server outcome.
			sendLocalBroadcast(ACTION_SURVEY_SUBMISSION_NOT_READY, surveyState.getSurveyId());
			return;
		}
		
		if (!surveyState.hasResponses())
		{
			Log.e(TAG, "Unable to submit survey "+surveyState.getSurveyId()+": Survey has no responses.");
			sendLocalBroadcast(ACTION_SURVEY_SUBMISSION_NOT_READY, surveyState.getSurveyId());
			return;
		}
		
		Log.i(TAG, "Submitting responses for survey "+surveyState.getSurveyId());
		
		//Package the responses into a form the server can understand and submit them
		Map<Long, String> responsesByQuestion = surveyState.getResponsesByQuestionId();
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		for (Long questionId : responsesByQuestion.keySet())
		{
			String responseValue = responsesByQuestion.get(questionId);
			// For example, question 42 answered "yes" becomes the field q[42]=yes; a question
			// whose response is null is left out of the request.
			String paramName = "q["+questionId+"]";
			if (responseValue == null)
				continue;
			data.add(new BasicNameValuePair(paramName, responseValue));
		}
		ServiceConnector connector = ServiceConnector.getDefaultConnector();
		HttpUriRequest submitRequest = connector.newRequestToSubmitSurvey(surveyState.getSurveyId(), data);
		AndroidHttpClient httpClient = connector.newClient();
		try {
			HttpResponse response = httpClient.execute(submitRequest);
			int status = response.getStatusLine().getStatusCode();
			// Only an exact 200 counts as success; 201, 204 or any 3xx falls through to the last
			// branch and is broadcast as FAILED.
			if (status == 200)
			{
				Log.i(TAG, "Submission was successful");
				sendLocalBroadcast(ACTION_SURVEY_SUBMISSION_DONE, surveyState.getSurveyId());
			}
			else if (status >= 400 && status <= 499)
			{
				Log.e(TAG, "Submission was rejected.");
				// The response body is read only on rejection, where it may explain why the server
				// refused the responses.
				String message = getBody(response);
				if (message != null)
					Log.e(TAG, "Server message:\n"+message);
				sendLocalBroadcast(ACTION_SURVEY_SUBMISSION_REJECTED, surveyState.getSurveyId());
			}
			else
			{
				Log.e(TAG, "Submission failed due to a server error. The server returned HTTP status "+status);
				sendLocalBroadcast(ACTION_SURVEY_SUBMISSION_FAILED, surveyState.getSurveyId());
			}
		} catch (IOException e) {
			Log.e(TAG, "Submission failed due to a network error", e);
			sendLocalBroadcast(ACTION_SURVEY_SUBMISSION_FAILED, surveyState.getSurveyId());
		} finally {
			// Runs after success, rejection, other statuses and network errors alike, so the
			// client is released whichever broadcast was sent.
			httpClient.close();
		}
	}
	
	/**
	 * Sends a local broadcast message containing details of the outcome of the survey submission.
	 * @param action  Broadcast constant indicating the submission result.
	 * @param surveyId  ID of the survey whose responses were submitted.
	 */
	private void sendLocalBroadcast(String action, long surveyId)
	{
		Intent intent = new Intent(action);
		// Every result broadcast carries the survey's URI as its data, so receivers can match on
		// it.
		intent.setData(UriResolver.getUriForSurveyId(surveyId));
		LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(App.getContext());
		mgr.sendBroadcast(intent);
	}
	
	/**
	 * Gets the body of the HTTP response, for logging purposes.
	 */
	private String getBody(HttpResponse response)
	{
		// Returns null when there is no entity or reading fails, and the caller then skips logging
		// a server message.
		if (response == null || response.getEntity() == null)
			return null;
		try {
			return IOTool.readString(response.getEntity().getContent());
		} catch (IOException e) {
			Log.e(TAG, "Unable to get HTTP response body", e);
		}
		return null;
	}
}
