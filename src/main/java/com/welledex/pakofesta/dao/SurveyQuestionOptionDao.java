/*
 * Maps SurveyQuestionOption objects to the four-column SURVEY_QUESTION_OPTION table and lists the
 * options sharing one SURVEY_QUESTION_ID. bindValues writes the fields as parameters one past
 * their Properties ordinals, and readEntity reads them back from cursor columns at offset plus
 * ordinal. The lookup query is built once under the DAO's lock, cached in a field shared by all
 * callers, and run through a per-thread copy. Inserted rows take their SQLite rowid as id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.SurveyQuestionOption;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table SURVEY_QUESTION_OPTION.
*/
public class SurveyQuestionOptionDao extends AbstractDao<SurveyQuestionOption, Long> {

    public static final String TABLENAME = "SURVEY_QUESTION_OPTION";

    /**
     * Properties of entity SurveyQuestionOption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DisplayOrder = new Property(1, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property Option = new Property(2, String.class, "option", false, "OPTION");
        public final static Property SurveyQuestionId = new Property(3, Long.class, "surveyQuestionId", false, "SURVEY_QUESTION_ID");
    };

    private DaoSession daoSession;

    /**
     * Stays null until the first options lookup builds it.
     */
    private Query<SurveyQuestionOption> surveyQuestion_OptionsQuery;

    public SurveyQuestionOptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, an alias of the rowid, so SQLite assigns it when no id is
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "'SURVEY_QUESTION_OPTION' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'DISPLAY_ORDER' INTEGER," + // 1: displayOrder
                "'OPTION' TEXT," + // 2: option
                "'SURVEY_QUESTION_ID' INTEGER);"); // 3: surveyQuestionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SURVEY_QUESTION_OPTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SurveyQuestionOption entity) {
        // Clearing the reused statement keeps any null field skipped below as NULL, not the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            stmt.bindLong(2, displayOrder);
        }
 
        String option = entity.getOption();
        if (option != null) {
            stmt.bindString(3, option);
        }
 
        Long surveyQuestionId = entity.getSurveyQuestionId();
        if (surveyQuestionId != null) {
            // SURVEY_QUESTION_ID is the column the options lookup filters on.
            stmt.bindLong(4, surveyQuestionId);
        }
    }

    @Override
    protected void attachEntity(SurveyQuestionOption entity) {
        super.attachEntity(entity);
        // Once the base class has attached the entity, the entity is handed the shared session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SurveyQuestionOption readEntity(Cursor cursor, int offset) {
        // isNull is checked first because getInt and getLong return 0 for NULL; a row with NULL
        // DISPLAY_ORDER yields displayOrder null, not 0.
        SurveyQuestionOption entity = new SurveyQuestionOption( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // displayOrder
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // option
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // surveyQuestionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SurveyQuestionOption entity, int offset) {
        // Refreshes an existing entity in place, overwriting every field, with null for NULL
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayOrder(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOption(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSurveyQuestionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SurveyQuestionOption entity, long rowId) {
        // The insert's rowid is the new ID and is stored back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SurveyQuestionOption entity) {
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
    
    /** Internal query to resolve the "options" to-many relationship of SurveyQuestion. */
    public List<SurveyQuestionOption> _querySurveyQuestion_Options(Long surveyQuestionId) {
        // The lock lets only one thread build the query on the first call.
        synchronized (this) {
            if (surveyQuestion_OptionsQuery == null) {
                QueryBuilder<SurveyQuestionOption> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the actual id is bound on each call.
                queryBuilder.where(Properties.SurveyQuestionId.eq(null));
                surveyQuestion_OptionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so binding the parameter here cannot
        // disturb a lookup on another thread.
        Query<SurveyQuestionOption> query = surveyQuestion_OptionsQuery.forCurrentThread();
        // For surveyQuestionId 7 the result is every option row with SURVEY_QUESTION_ID 7, in no
        // stated order; null matches no rows, because SQL equality with NULL is never true.
        query.setParameter(0, surveyQuestionId);
        return query.list();
    }

}
