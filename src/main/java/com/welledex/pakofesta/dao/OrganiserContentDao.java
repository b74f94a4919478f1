/*
 * Maps rows of the two-column ORGANISER_CONTENT table to OrganiserContent objects and back through
 * greenDAO, pairing an organiser id with a content item id. The table has no primary key, so the
 * key methods return null and the row id from an insert is dropped. createTable and dropTable
 * manage the schema. bindValues writes an entity into a prepared statement and the two readEntity
 * methods rebuild one from a cursor, both in the column order organiserId then contentItemId.
 * _queryOrganiser_ContentItemRefs lists every row for one organiser through a query that is built
 * once and then reused.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.OrganiserContent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ORGANISER_CONTENT.
*/
public class OrganiserContentDao extends AbstractDao<OrganiserContent, Void> {

    public static final String TABLENAME = "ORGANISER_CONTENT";

    /**
     * Properties of entity OrganiserContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 and 1 must match the column order in createTable, the cursor offsets in
         * readEntity and the bind index minus one in bindValues; changing one without the others
         * mixes up the two ids.
         */
        public final static Property OrganiserId = new Property(0, Long.class, "organiserId", false, "ORGANISER_ID");
        public final static Property ContentItemId = new Property(1, Long.class, "contentItemId", false, "CONTENT_ITEM_ID");
    };

    private DaoSession daoSession;

    /**
     * Stays null until the first call of _queryOrganiser_ContentItemRefs, which builds it under
     * this DAO's lock and keeps it for all later calls.
     */
    private Query<OrganiserContent> organiser_ContentItemRefsQuery;

    public OrganiserContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ORGANISER_CONTENT' (" + //
                "'ORGANISER_ID' INTEGER," + // 0: organiserId
                "'CONTENT_ITEM_ID' INTEGER);"); // 1: contentItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORGANISER_CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrganiserContent entity) {
        // Clearing first matters because the statement is reused: a null field is skipped below,
        // so it ends up as SQL NULL instead of keeping the value bound for the previous entity.
        stmt.clearBindings();
 
        Long organiserId = entity.getOrganiserId();
        if (organiserId != null) {
            stmt.bindLong(1, organiserId);
        }
 
        Long contentItemId = entity.getContentItemId();
        if (contentItemId != null) {
            stmt.bindLong(2, contentItemId);
        }
    }

    @Override
    protected void attachEntity(OrganiserContent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Without a key column there is nothing to read, so every row yields a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public OrganiserContent readEntity(Cursor cursor, int offset) {
        OrganiserContent entity = new OrganiserContent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // organiserId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // contentItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrganiserContent entity, int offset) {
        entity.setOrganiserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(OrganiserContent entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(OrganiserContent entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contentItemRefs" to-many relationship of Organiser. */
    public List<OrganiserContent> _queryOrganiser_ContentItemRefs(Long organiserId) {
        // The lock ensures the shared query is built only once, even if several threads make their
        // first call together. The null passed to eq is only a parameter slot, filled on each
        // call.
        synchronized (this) {
            if (organiser_ContentItemRefsQuery == null) {
                QueryBuilder<OrganiserContent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OrganiserId.eq(null));
                organiser_ContentItemRefsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting parameter 0
        // here does not change the organiser id that another thread is querying with.
        Query<OrganiserContent> query = organiser_ContentItemRefsQuery.forCurrentThread();
        query.setParameter(0, organiserId);
        return query.list();
    }

}
