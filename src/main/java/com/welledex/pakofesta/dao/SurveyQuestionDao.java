/*
 * Maps SurveyQuestion objects to the SURVEY_QUESTION table and lists the questions that share a
 * SURVEY_ID. Writes pass through bindValues and reads through readKey and readEntity, keeping
 * column positions in Properties ordinal order; the mandatory flag is stored as an INTEGER 1 or 0
 * and turned back into a Boolean on read. The lookup builds a query once under the DAO's lock,
 * caches it in a field shared by all callers, and runs a per-thread copy with the survey id bound.
 * Inserted rows take their SQLite rowid as id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.SurveyQuestion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table SURVEY_QUESTION.
*/
public class SurveyQuestionDao extends AbstractDao<SurveyQuestion, Long> {

    public static final String TABLENAME = "SURVEY_QUESTION";

    /**
     * Properties of entity SurveyQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property IsMandatory = new Property(2, Boolean.class, "isMandatory", false, "IS_MANDATORY");
        public final static Property QuestionText = new Property(3, String.class, "questionText", false, "QUESTION_TEXT");
        public final static Property HelpText = new Property(4, String.class, "helpText", false, "HELP_TEXT");
        public final static Property DisplayOrder = new Property(5, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property SurveyId = new Property(6, Long.class, "surveyId", false, "SURVEY_ID");
    };

    private DaoSession daoSession;

    /**
     * Null until the first lookup, then reused by every later call.
     */
    private Query<SurveyQuestion> survey_QuestionsQuery;

    public SurveyQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so it aliases the rowid and SQLite assigns it when no id is
        // bound; IS_MANDATORY is INTEGER because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'SURVEY_QUESTION' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'IS_MANDATORY' INTEGER," + // 2: isMandatory
                "'QUESTION_TEXT' TEXT," + // 3: questionText
                "'HELP_TEXT' TEXT," + // 4: helpText
                "'DISPLAY_ORDER' INTEGER," + // 5: displayOrder
                "'SURVEY_ID' INTEGER);"); // 6: surveyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SURVEY_QUESTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SurveyQuestion entity) {
        // Clearing the reused statement first keeps a skipped null field NULL instead of carrying
        // over the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        Boolean isMandatory = entity.getIsMandatory();
        if (isMandatory != null) {
            // True binds as 1 and false as 0; a null flag binds nothing and stays NULL, so all
            // three states survive the round trip.
            stmt.bindLong(3, isMandatory ? 1l: 0l);
        }
 
        String questionText = entity.getQuestionText();
        if (questionText != null) {
            stmt.bindString(4, questionText);
        }
 
        String helpText = entity.getHelpText();
        if (helpText != null) {
            stmt.bindString(5, helpText);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            stmt.bindLong(6, displayOrder);
        }
 
        Long surveyId = entity.getSurveyId();
        if (surveyId != null) {
            // SURVEY_ID is the column the questions lookup filters on.
            stmt.bindLong(7, surveyId);
        }
    }

    @Override
    protected void attachEntity(SurveyQuestion entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, the entity is given the shared session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in the ID column yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SurveyQuestion readEntity(Cursor cursor, int offset) {
        // Any nonzero IS_MANDATORY reads as true, for example 2 gives true and 0 gives false,
        // while NULL gives null; isNull is checked first since getShort, getInt and getLong return
        // 0 for NULL.
        SurveyQuestion entity = new SurveyQuestion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isMandatory
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // questionText
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // helpText
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // displayOrder
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // surveyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SurveyQuestion entity, int offset) {
        // Overwrites every field of an existing entity, with null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsMandatory(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setQuestionText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHelpText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplayOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSurveyId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SurveyQuestion entity, long rowId) {
        // The rowid of the insert is the new ID and is written back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SurveyQuestion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "questions" to-many relationship of Survey. */
    public List<SurveyQuestion> _querySurvey_Questions(Long surveyId) {
        // The lock makes concurrent first calls build the query only once.
        synchronized (this) {
            if (survey_QuestionsQuery == null) {
                QueryBuilder<SurveyQuestion> queryBuilder = queryBuilder();
                // eq(null) just reserves parameter 0, which is filled on each call below.
                queryBuilder.where(Properties.SurveyId.eq(null));
                survey_QuestionsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so the parameter set next does not affect a
        // query running on another thread.
        Query<SurveyQuestion> query = survey_QuestionsQuery.forCurrentThread();
        // For surveyId 3 this lists every question with SURVEY_ID 3, in no stated order; a null
        // surveyId matches no rows since SQL equality with NULL is never true.
        query.setParameter(0, surveyId);
        return query.list();
    }

}
