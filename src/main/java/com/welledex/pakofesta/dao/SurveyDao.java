/*
 * Maps Survey objects to rows of the nine-column SURVEY table for the greenDAO base class.
 * bindValues turns fields into statement parameters and readEntity turns cursor columns back into
 * fields, both in Properties ordinal order, with the parameter index one past the ordinal and the
 * cursor column at offset plus ordinal. The two dates are stored as INTEGER millisecond counts and
 * rebuilt as Date objects on read. After an insert the SQLite rowid becomes the entity's id, and
 * attached entities receive the shared session.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Survey;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SURVEY.
*/
public class SurveyDao extends AbstractDao<Survey, Long> {

    public static final String TABLENAME = "SURVEY";

    /**
     * Properties of entity Survey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property DisplayOrder = new Property(2, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        /**
         * SQLite has no date column type; createTable declares these INTEGER and the bind and read
         * code converts through milliseconds.
         */
        public final static Property OpenDate = new Property(3, java.util.Date.class, "openDate", false, "OPEN_DATE");
        public final static Property CloseDate = new Property(4, java.util.Date.class, "closeDate", false, "CLOSE_DATE");
        public final static Property WelcomeMessage = new Property(5, String.class, "welcomeMessage", false, "WELCOME_MESSAGE");
        public final static Property ThankyouMessage = new Property(6, String.class, "thankyouMessage", false, "THANKYOU_MESSAGE");
        public final static Property ClosedMessage = new Property(7, String.class, "closedMessage", false, "CLOSED_MESSAGE");
        public final static Property AgreementHtml = new Property(8, String.class, "agreementHtml", false, "AGREEMENT_HTML");
    };

    private DaoSession daoSession;

    public SurveyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, an alias of the rowid, so inserting without an id lets SQLite
        // assign one.
        db.execSQL("CREATE TABLE " + constraint + "'SURVEY' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DISPLAY_ORDER' INTEGER," + // 2: displayOrder
                "'OPEN_DATE' INTEGER," + // 3: openDate
                "'CLOSE_DATE' INTEGER," + // 4: closeDate
                "'WELCOME_MESSAGE' TEXT," + // 5: welcomeMessage
                "'THANKYOU_MESSAGE' TEXT," + // 6: thankyouMessage
                "'CLOSED_MESSAGE' TEXT," + // 7: closedMessage
                "'AGREEMENT_HTML' TEXT);"); // 8: agreementHtml
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SURVEY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Survey entity) {
        // The statement is reused, so bindings are cleared first; each null field below is skipped
        // and so stays NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is the ID column; a null id leaves it NULL so SQLite chooses the key.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            stmt.bindLong(3, displayOrder);
        }
 
        java.util.Date openDate = entity.getOpenDate();
        if (openDate != null) {
            // Stored as milliseconds since the epoch from getTime, so a Date one second after the
            // epoch binds as 1000; readEntity reverses this with new Date(long).
            stmt.bindLong(4, openDate.getTime());
        }
 
        java.util.Date closeDate = entity.getCloseDate();
        if (closeDate != null) {
            stmt.bindLong(5, closeDate.getTime());
        }
 
        String welcomeMessage = entity.getWelcomeMessage();
        if (welcomeMessage != null) {
            // Message and HTML fields bind as text at indexes 6 to 9, one past their ordinals 5 to
            // 8.
            stmt.bindString(6, welcomeMessage);
        }
 
        String thankyouMessage = entity.getThankyouMessage();
        if (thankyouMessage != null) {
            stmt.bindString(7, thankyouMessage);
        }
 
        String closedMessage = entity.getClosedMessage();
        if (closedMessage != null) {
            stmt.bindString(8, closedMessage);
        }
 
        String agreementHtml = entity.getAgreementHtml();
        if (agreementHtml != null) {
            stmt.bindString(9, agreementHtml);
        }
    }

    @Override
    protected void attachEntity(Survey entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first, then the entity gets the shared session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the ID from the first column of the slice at offset; NULL yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Survey readEntity(Cursor cursor, int offset) {
        // isNull is tested first because getLong and getInt return 0 for NULL; a NULL OPEN_DATE
        // thus gives a null date, not a Date at the epoch.
        Survey entity = new Survey( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // displayOrder
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // openDate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // closeDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // welcomeMessage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thankyouMessage
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // closedMessage
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // agreementHtml
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Survey entity, int offset) {
        // Refreshes an existing entity in place; every field is overwritten, with null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOpenDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCloseDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setWelcomeMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThankyouMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClosedMessage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAgreementHtml(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Survey entity, long rowId) {
        // ID aliases the rowid, so the insert's rowid is the new key and is stored back into the
        // entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Survey entity) {
        // A null entity gives a null key.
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

}
