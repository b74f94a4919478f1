/*
 * Holds a survey's name, display order, open and close dates, messages and agreement HTML, filled
 * from JSON and persisted through an attached DAO session. setValues applies only the keys
 * present, so repeated partial payloads merge into the same object. Surveys sort ascending by
 * display order, and the browse list shows them with a fixed survey icon. The survey's questions
 * are queried by the survey id on first access and cached until resetQuestions clears them.
 * delete, update and refresh need a session set by __setDaoSession and throw DaoException without
 * one.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SurveyDao;
import com.welledex.pakofesta.dao.SurveyQuestionDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Survey extends Model implements Comparable<Survey> {

    private Long id;
    private String name;
    private Integer displayOrder;
    /**
     * Date fields are filled through JSONTool.getDateValue in setValues; this class does not
     * compare them with the current time.
     */
    private Date openDate;
    private Date closeDate;
    private String welcomeMessage;
    private String thankyouMessage;
    private String closedMessage;
    private String agreementHtml;

    /** Used for active entity operations. */
    private transient SurveyDao myDao;

    /**
     * Cached question list; null means not yet queried or reset by resetQuestions.
     */
    private List<SurveyQuestion> questions;

    private transient DaoSession daoSession;

    // KEEP METHODS - put your custom methods here
    @Override
    public void setValues(JSONObject values) { //Update values from JSON
		// A key missing from the JSON leaves that field unchanged, so an update carrying only name
		// keeps the dates and messages.
		if(values.has("id")) setId(JSONTool.getLongValue(values, "id"));
		if(values.has("name")) setName(JSONTool.getStringValue(values, "name"));
		if(values.has("displayOrder")) setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
		
		// Parsing of the date strings is left entirely to JSONTool.getDateValue.
		if(values.has("openDate")) setOpenDate(JSONTool.getDateValue(values, "openDate"));
		if(values.has("closeDate")) setCloseDate(JSONTool.getDateValue(values, "closeDate"));
		
		if(values.has("welcomeMessage")) setWelcomeMessage(JSONTool.getStringValue(values, "welcomeMessage"));
		if(values.has("thankyouMessage")) setThankyouMessage(JSONTool.getStringValue(values, "thankyouMessage"));
		if(values.has("closedMessage")) setClosedMessage(JSONTool.getStringValue(values, "closedMessage"));
		if(values.has("agreementHtml")) setAgreementHtml(JSONTool.getStringValue(values, "agreementHtml"));
    }

    @Override
    public int compareTo(Survey another) {
        // Ascending by displayOrder: 2 compared with 5 gives -3, so the 2 sorts first. A missing
        // displayOrder counts as 0.
        return (displayOrderOf(this.getDisplayOrder()) - displayOrderOf(another.getDisplayOrder()));
    }

    @Override
    public Integer getBrowseIconResourceId() {
        // Every survey shows the same drawable, independent of its data.
        return R.drawable.ic_survey;
    }
    // KEEP METHODS END

    public Survey() {
    }

    public Survey(Long id) {
        this.id = id;
    }

    public Survey(Long id, String name, Integer displayOrder, Date openDate, Date closeDate, String welcomeMessage, String thankyouMessage, String closedMessage, String agreementHtml) {
        this.id = id;
        this.name = name;
        this.displayOrder = displayOrder;
        this.openDate = openDate;
        this.closeDate = closeDate;
        this.welcomeMessage = welcomeMessage;
        this.thankyouMessage = thankyouMessage;
        this.closedMessage = closedMessage;
        this.agreementHtml = agreementHtml;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Setting a null session also drops myDao, which returns the entity to the detached state.
        myDao = daoSession != null ? daoSession.getSurveyDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public void setOpenDate(Date openDate) {
        this.openDate = openDate;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getThankyouMessage() {
        return thankyouMessage;
    }

    public void setThankyouMessage(String thankyouMessage) {
        this.thankyouMessage = thankyouMessage;
    }

    public String getClosedMessage() {
        return closedMessage;
    }

    public void setClosedMessage(String closedMessage) {
        this.closedMessage = closedMessage;
    }

    public String getAgreementHtml() {
        return agreementHtml;
    }

    public void setAgreementHtml(String agreementHtml) {
        this.agreementHtml = agreementHtml;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SurveyQuestion> getQuestions() {
        // A non-null list, including an empty one, is returned without another query.
        if (questions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SurveyQuestionDao targetDao = daoSession.getSurveyQuestionDao();
            // Questions are selected by this survey's id, so the id must be set before the first
            // access.
            List<SurveyQuestion> questionsNew = targetDao._querySurvey_Questions(id);
            // Rechecked under the lock: if another thread already stored its list, that list wins
            // and this result is dropped.
            synchronized (this) {
                if(questions == null) {
                    questions = questionsNew;
                }
            }
        }
        return questions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuestions() {
        // Takes the same lock as the store in getQuestions, so a reset and a concurrent load
        // cannot interleave.
        questions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        // Fails fast when detached, before the DAO is touched; update and refresh share this
        // guard.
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
        // Writes this object's current fields through the DAO; the cached question list is not
        // part of that write.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        // Reloads the fields from the database through the DAO; the cached question list is
        // untouched, so call resetQuestions to refresh it.
        myDao.refresh(this);
    }

}
