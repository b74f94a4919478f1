/*
 * Maps one answer option of a survey question to its database row and lets it load, save and
 * compare itself. The row holds an order, the option text and the parent question's id. A DAO
 * session has to be attached through __setDaoSession before the entity can touch the database.
 * Once attached, it loads its parent question lazily and keeps it until the stored id changes. It
 * fills itself from server JSON and sorts by display order.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SurveyQuestionDao;
import com.welledex.pakofesta.dao.SurveyQuestionOptionDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import org.json.JSONObject;

public class SurveyQuestionOption extends Model
    implements Comparable<SurveyQuestionOption>
{
	private Long id;
	private Integer displayOrder;
	private String option;
	
	private Long surveyQuestionId;
	private SurveyQuestion surveyQuestion;
	
	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient SurveyQuestionOptionDao myDao;

	/**
	 * Holds the surveyQuestionId that the cached surveyQuestion was loaded for, so a later change
	 * to surveyQuestionId can be noticed.
	 */
	private Long surveyQuestion__resolvedKey;


	public SurveyQuestionOption() {
	}

	public SurveyQuestionOption(Long id) {
		this.id = id;
	}

	public SurveyQuestionOption(Long id, Integer displayOrder, String option, Long surveyQuestionId) {
		this.id = id;
		this.displayOrder = displayOrder;
		this.option = option;
		this.surveyQuestionId = surveyQuestionId;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session leaves myDao null, so delete, update and refresh then throw DaoException
		// instead of using a stale DAO.
		myDao = daoSession != null ? daoSession.getSurveyQuestionOptionDao() : null;
	}
	
    @Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public Long getSurveyQuestionId() {
		return surveyQuestionId;
	}

	public void setSurveyQuestionId(Long surveyQuestionId) {
		this.surveyQuestionId = surveyQuestionId;
	}

	/** To-one relationship, resolved on first access. */
	public SurveyQuestion getSurveyQuestion() {
		Long __key = this.surveyQuestionId;
        // This reloads whenever the id no longer matches the cached key. For example, if question
        // 5 is cached and setSurveyQuestionId(7) is called, 7 differs from 5 and the next call
        // loads question 7. A null id never counts as resolved, so each call goes back to the DAO.
        if (surveyQuestion__resolvedKey == null || !surveyQuestion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SurveyQuestionDao targetDao = daoSession.getSurveyQuestionDao();
            SurveyQuestion surveyQuestionNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the cached object and its key
            // change together.
            synchronized (this) {
                surveyQuestion = surveyQuestionNew;
            	surveyQuestion__resolvedKey = __key;
            }
        }
        return surveyQuestion;
    }

    public void setSurveyQuestion(SurveyQuestion surveyQuestion) {
        synchronized (this) {
            this.surveyQuestion = surveyQuestion;
            // Setting the object also sets the id and the resolved key, so the next
            // getSurveyQuestion returns it without a reload. Passing null clears all three.
            surveyQuestionId = surveyQuestion == null ? null : surveyQuestion.getId();
            surveyQuestion__resolvedKey = surveyQuestionId;
        }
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
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Override
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
	public void setValues(JSONObject values) {
    	// Only keys present in the JSON are applied, so a partial object leaves the other fields
    	// as they were.
    	if (values.has("id"))
    		setId(JSONTool.getLongValue(values, "id"));
    	
		if (values.has("displayOrder"))
			setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
    	
		if (values.has("option"))
			setOption(JSONTool.getStringValue(values, "option"));
    	
		if (values.has("surveyQuestionId"))
			setSurveyQuestionId(JSONTool.getLongValue(values, "surveyQuestionId"));
	}
    
    @Override
    public int compareTo(SurveyQuestionOption another)
    {
    	// Ascending displayOrder; a missing one counts as 0.
    	return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

	public boolean isOtherOption()
	{
		// Flags an option whose text carries the {Other:" marker.
		return getOption().contains("{Other:\"");
	}
}
