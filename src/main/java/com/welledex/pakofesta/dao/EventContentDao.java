/*
 * Maps rows of the two-column EVENT_CONTENT link table to EventContent objects for greenDAO's
 * AbstractDao. Each row pairs an event id with a content item id. With no primary key, the key
 * type is Void and the key hooks return null. bindValues and readEntity share one column order
 * with createTable and the Properties ordinals, and one query, built once on first use, lists the
 * link rows for a given event.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.EventContent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table EVENT_CONTENT.
*/
public class EventContentDao extends AbstractDao<EventContent, Void> {

    public static final String TABLENAME = "EVENT_CONTENT";

    /**
     * Properties of entity EventContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset in readEntity and bind index 1 in bindValues.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", false, "EVENT_ID");
        public final static Property ContentItemId = new Property(1, Long.class, "contentItemId", false, "CONTENT_ITEM_ID");
    };

    private DaoSession daoSession;

    private Query<EventContent> event_ContentItemRefsQuery;

    public EventContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No key, uniqueness or NOT NULL constraint is declared, so duplicate pairs and NULL ids
        // can be stored.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_CONTENT' (" + //
                "'EVENT_ID' INTEGER," + // 0: eventId
                "'CONTENT_ITEM_ID' INTEGER);"); // 1: contentItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventContent entity) {
        // Clearing matters because the statement is reused: a null id is left unbound and becomes
        // SQL NULL rather than keeping the last row's value.
        stmt.clearBindings();
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
 
        Long contentItemId = entity.getContentItemId();
        if (contentItemId != null) {
            stmt.bindLong(2, contentItemId);
        }
    }

    @Override
    protected void attachEntity(EventContent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so every row's key is null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EventContent readEntity(Cursor cursor, int offset) {
        EventContent entity = new EventContent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // contentItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventContent entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(EventContent entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(EventContent entity) {
        // Returns null for every entity, as there is no key to report.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contentItemRefs" to-many relationship of Event. */
    public List<EventContent> _queryEvent_ContentItemRefs(Long eventId) {
        synchronized (this) {
            // Built once under the DAO's lock with a placeholder value; later calls only rebind
            // parameter 0.
            if (event_ContentItemRefsQuery == null) {
                QueryBuilder<EventContent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_ContentItemRefsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps this call's parameter from clashing with other threads; for
        // eventId 12 it returns every row whose EVENT_ID is 12, in no order set here.
        Query<EventContent> query = event_ContentItemRefsQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
