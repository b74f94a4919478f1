package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SurveyDao;
import com.welledex.pakofesta.dao.SurveyQuestionDao;
import com.welledex.pakofesta.dao.SurveyQuestionOptionDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

/**
 * Question belonging to a Survey through surveyId. Its options are queried by this question's id,
 * and its natural order is by displayOrder.
 */
public class SurveyQuestion extends Model implements Comparable<SurveyQuestion> {

    /**
     * Codes for the type field, which setValues reads from the "type" JSON key. setValues does not
     * check the incoming string against this list.
     */
    public static final String TYPE_YES_NO = "YESNO";
	public static final String TYPE_SELECTION = "SELECTION";
	public static final String TYPE_MULTI_SELECTION = "MULTISELECT";
	public static final String TYPE_SHORT_TEXT = "SHORTTEXT";
	public static final String TYPE_MULTI_SHORT_TEXT = "MULTITEXT";
	public static final String TYPE_LONG_TEXT = "LONGTEXT";

	private Long id;
    private String type;
    private Boolean isMandatory;
    private String questionText;
    private String helpText;
    private Integer displayOrder;
    private Long surveyId;
    private Survey survey;
    private Long survey__resolvedKey;

    /** Used for active entity operations. */
    private transient SurveyQuestionDao myDao;

    private List<SurveyQuestionOption> options;

    /**
     * Transient, so a deserialized copy is detached and getSurvey, getOptions, delete, update and
     * refresh throw DaoException.
     */
    private transient DaoSession daoSession;

    // KEEP METHODS - put your custom methods here
    @Override
    public void setValues(JSONObject values) { //Update values from JSON
		// Only keys present in the JSON are applied. A changed surveyId leaves the cached survey
		// stale until getSurvey notices the key mismatch and reloads.
		if(values.has("id")) setId(JSONTool.getLongValue(values, "id"));
		if(values.has("type")) setType(JSONTool.getStringValue(values, "type"));
		if(values.has("isMandatory")) setIsMandatory(JSONTool.getBooleanValue(values, "isMandatory"));
		
		if(values.has("questionText")) setQuestionText(JSONTool.getStringValue(values, "questionText"));
		if(values.has("helpText")) setHelpText(JSONTool.getStringValue(values, "helpText"));
		if(values.has("displayOrder")) setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
		if(values.has("surveyId")) setSurveyId(JSONTool.getLongValue(values, "surveyId"));
        
    }

    @Override
    public int compareTo(SurveyQuestion another) {
        // Ascending by displayOrder: 3 compared with 1 gives 2, so this question sorts after the
        // other. A missing displayOrder counts as 0.
        return (displayOrderOf(this.getDisplayOrder()) - displayOrderOf(another.getDisplayOrder()));
    }
    // KEEP METHODS END

    public SurveyQuestion() {
    }

    public SurveyQuestion(Long id) {
        this.id = id;
    }

    public SurveyQuestion(Long id, String type, Boolean isMandatory, String questionText, String helpText, Integer displayOrder, Long surveyId) {
        this.id = id;
        this.type = type;
        this.isMandatory = isMandatory;
        this.questionText = questionText;
        this.helpText = helpText;
        this.displayOrder = displayOrder;
        this.surveyId = surveyId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity. After that, delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getSurveyQuestionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
    }

    /** To-one relationship, resolved on first access. */
    public Survey getSurvey() {
        // The cached Survey is reused only while survey__resolvedKey equals surveyId. With a null
        // surveyId the key stays null, so every call queries the DAO.
        Long __key = this.surveyId;
        if (survey__resolvedKey == null || !survey__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SurveyDao targetDao = daoSession.getSurveyDao();
            // The load runs outside the lock. Two threads may both load, and the last stored
            // result wins.
            Survey surveyNew = targetDao.load(__key);
            synchronized (this) {
                survey = surveyNew;
            	survey__resolvedKey = __key;
            }
        }
        return survey;
    }

    public void setSurvey(Survey survey) {
        synchronized (this) {
            this.survey = survey;
            // Keeps surveyId and the cached survey in step so getSurvey needs no reload. Null
            // clears both.
            surveyId = survey == null ? null : survey.getId();
            survey__resolvedKey = surveyId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SurveyQuestionOption> getOptions() {
        if (options == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SurveyQuestionOptionDao targetDao = daoSession.getSurveyQuestionOptionDao();
            // The query runs outside the lock. The second null check keeps the first list stored,
            // so callers share one instance.
            List<SurveyQuestionOption> optionsNew = targetDao._querySurveyQuestion_Options(id);
            synchronized (this) {
                if(options == null) {
                    options = optionsNew;
                }
            }
        }
        return options;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOptions() {
        // Only drops the cached options. The next getOptions call queries again.
        options = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
