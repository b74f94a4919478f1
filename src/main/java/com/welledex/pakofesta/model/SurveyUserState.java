package com.welledex.pakofesta.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to represent a user's state with respect to a particular survey.
 */
public class SurveyUserState implements Parcelable
{
	/** JSON key, used for user state serialization */
	private static final String SURVEY_COMPLETED_KEY = "Completed";
	
	/** JSON key, used for user state serialization */
	private static final String SURVEY_PENDING_SUBMISSION_KEY = "PendingSubmission";
	
	/** JSON key, used for user state serialization */
	private static final String SURVEY_QUESTION_INDEX_KEY = "QuestionIndex";
	
	/** JSON key, used for user state serialization */
	private static final String SURVEY_RESPONSES_KEY = "Responses";
	

	/** The ID of the survey that this state pertains to */
	private long surveyId;
	
	/** Whether the user has submitted all the necessary responses for this survey yet */
	private boolean surveyIsComplete;
	
	/** Whether the user has submitted responses that are still pending upload to the server */
	private boolean surveyIsPendingSubmission;
	
	/** The index of the question that was being displayed to the user when they last quit */
	private int lastViewedQuestionIndex;
	
	/** The user's current responses, keyed by survey question ID */
	private HashMap<Long, String> responses;
	
	
	/**
	 * Creates a new in-memory survey state for the specified survey that is considered incomplete
	 * and not pending submission
	 * @param surveyId The ID of the survey that this state pertains to
	 */
	public SurveyUserState(long surveyId)
	{
		// Responses always start as an empty map, never null, so the response methods need no null
		// checks.
		this.responses = new HashMap<Long, String>();
		this.surveyId = surveyId;
	}
	
	/**
	 * Creates a new survey state reflecting the state that is serialized with the specified JSON
	 * object
	 * @param surveyId The ID of the survey that this state pertains to
	 * @param jsonState The serialized version of this object, as produced by the
	 * {@link #serialize()} method
	 * @throws JSONException If the serialized object cannot be parsed
	 */
	public SurveyUserState(long surveyId, JSONObject jsonState) throws JSONException
	{
		this.responses = new HashMap<Long, String>();
		this.surveyId = surveyId;
		// A null jsonState gives the same fresh state as the single-argument constructor.
		if (jsonState != null)
			deserialize(jsonState);
	}
	
	
	/**
	 * Returns the ID of the survey to which this state pertains
	 */
	public long getSurveyId()
	{
		return surveyId;
	}
	
	/**
	 * Returns true if the user has submitted all the necessary responses to this survey
	 */
	public boolean surveyIsComplete()
	{
		return surveyIsComplete;
	}
	
	/**
	 * Sets whether or not the user has submitted all the necessary responses to this survey
	 */
	public void setSurveyIsComplete(boolean complete)
	{
		surveyIsComplete = complete;
	}
	
	/**
	 * Returns true if there are outstanding responses submitted by the user which are still
	 * pending upload to the server
	 */
	public boolean surveyIsPendingSubmission()
	{
		return surveyIsPendingSubmission;
	}
	
	/**
	 * Sets whether or not there are outstanding responses submitted by the user which are still
	 * pending upload to the server
	 */
	public void setSurveyIsPendingSubmission(boolean pending)
	{
		surveyIsPendingSubmission = pending;
	}
	
	/**
	 * Returns the index of the question that was being displayed to the user when they last quit
	 * out of the survey
	 */
	public int getLastViewedQuestionIndex()
	{
		return lastViewedQuestionIndex;
	}
	
	/**
	 * Sets the index of the question that was being displayed to the user when they last quit out
	 * of the survey
	 * @param index The new last-viewed-question index
	 */
	public void setLastViewedQuestionIndex(int index)
	{
		this.lastViewedQuestionIndex = index;
	}
	
	/**
	 * Returns a map of the user's current responses, keyed by survey question ID.
	 */
	public Map<Long, String> getResponsesByQuestionId()
	{
		// Returns the live map, not a copy, so changes made through it change this state and what
		// serialize writes.
		return responses;
	}
	
	/**
	 * Returns true if the user has already provided a response to the question with the given ID
	 * @param questionId The ID of the question to be checked
	 */
	public boolean hasResponseForQuestion(long questionId)
	{
		// Null values are never stored (see setResponseForQuestion), so this matches a containsKey
		// check.
		return (responses.get(questionId) != null);
	}
	
	/**
	 * Returns the user's current response to the specified question, as contained in this state object.
	 * This method will return null if there is no response for the question.
	 * @param questionId The ID of the question to be checked
	 */
	public String getResponseForQuestion(long questionId)
	{
		return responses.get(questionId);
	}
	
	/**
	 * Adds or updates the response for the specified question ID in this state object. Providing a
	 * response of null will have the same effect as calling {@link #removeResponseForQuestion(long)}
	 * @param questionId The ID of the question for which to set the response
	 * @param response The user's response to be recorded in this state object. Providing a response
	 * of null will have the same effect as calling {@link #removeResponseForQuestion(long)}
	 */
	public void setResponseForQuestion(long questionId, String response)
	{
		if (response == null)
			removeResponseForQuestion(questionId);
		else
			responses.put(questionId, response);
	}
	
	/**
	 * Clears out any response from the user for the specified survey question which is currently
	 * being held by this state object
	 */
	public void removeResponseForQuestion(long questionId)
	{
		responses.remove(questionId);
	}
	
	/**
	 * Returns true if this object is currently storing any responses from the user
	 */
	public boolean hasResponses()
	{
		return (responses.size() > 0);
	}
	
	/**
	 * Converts this state object into a JSON object that can be saved with the rest of the app's
	 * state
	 * @throws JSONException If there is a problem serializing the object
	 */
	public JSONObject serialize() throws JSONException
	{
		// surveyId is not part of the JSON; callers keep it separately and pass it back to the
		// constructor.
		JSONObject jsonState = new JSONObject();
		jsonState.put(SURVEY_COMPLETED_KEY, this.surveyIsComplete());
		jsonState.put(SURVEY_PENDING_SUBMISSION_KEY, this.surveyIsPendingSubmission());
		jsonState.put(SURVEY_QUESTION_INDEX_KEY, this.getLastViewedQuestionIndex());
		JSONObject jsonResponses = new JSONObject();
		for (Long questionId : responses.keySet())
		{
			// JSON object keys must be strings, so question IDs are written as decimal text, e.g.
			// 42L becomes "42". deserialize parses them back with Long.parseLong.
			jsonResponses.put(questionId.toString(), responses.get(questionId));
		}
		jsonState.put(SURVEY_RESPONSES_KEY, jsonResponses);
		return jsonState;
	}
	
	/**
	 * Populates the details of this state object from a JSON version of the object
	 * @param jsonState A JSON version of the object, as generated by the {@link #serialize()} method
	 */
	private void deserialize(JSONObject jsonState) throws JSONException
	{
		// All four keys are required. A missing or mistyped key throws JSONException, so partial
		// state is never accepted.
		this.surveyIsComplete = jsonState.getBoolean(SURVEY_COMPLETED_KEY);
		this.surveyIsPendingSubmission = jsonState.getBoolean(SURVEY_PENDING_SUBMISSION_KEY);
		this.lastViewedQuestionIndex = jsonState.getInt(SURVEY_QUESTION_INDEX_KEY);
		JSONObject jsonResponses = jsonState.getJSONObject(SURVEY_RESPONSES_KEY);
		for (Iterator<?> itr = jsonResponses.keys(); itr.hasNext(); )
		{
			String questionId = (String)itr.next();
			String response = jsonResponses.getString(questionId);
			// A key that is not a decimal number throws NumberFormatException here, not
			// JSONException. Going through setResponseForQuestion keeps the no-null-values rule.
			setResponseForQuestion(Long.parseLong(questionId), response);
		}
	}
	
	
	// - Parcelable compliance
	@Override public int describeContents() { return 0; }
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		try
		{
			// Field order is the parcel format: createFromParcel reads the long first, then the
			// JSON string. Both sides must change together.
			dest.writeLong(surveyId);
			dest.writeString(serialize().toString());
		}
		catch (JSONException je)
		{
			String error = "Unable to parcel SurveyUserState object as the object could not be serialized";
			// writeToParcel cannot declare checked exceptions, so the JSONException is wrapped.
			throw new RuntimeException(error, je);
		}
	}
	public static final Parcelable.Creator<SurveyUserState> CREATOR = new Creator();
	private static class Creator implements Parcelable.Creator<SurveyUserState>
	{
		@Override
		public SurveyUserState createFromParcel(Parcel source)
		{
			// Reads in the same order writeToParcel wrote: surveyId, then the serialized JSON.
			long surveyId = source.readLong();
			String responseString = source.readString();
			SurveyUserState state = null;
			try
			{
				state = new SurveyUserState(surveyId, new JSONObject(responseString));
			}
			catch (JSONException je) { }
			return state;
		}
		@Override
		public SurveyUserState[] newArray(int size) { return new SurveyUserState[size]; }
	}
}
