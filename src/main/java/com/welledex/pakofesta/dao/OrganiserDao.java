/*
 * Maps the ORGANISER table to Organiser objects and back through greenDAO, keyed by a Long ID
 * column. The eight columns keep one fixed order in Properties, createTable, bindValues and both
 * readEntity methods. Booleans are stored as 1 or 0 and nulls are kept as SQL NULL. After an
 * insert the new row id is written back into the entity. _queryOrganiserGrouping_Organisers lists
 * the organisers that have a given grouping id, using a query that is built once and cached.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Organiser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ORGANISER.
*/
public class OrganiserDao extends AbstractDao<Organiser, Long> {

    public static final String TABLENAME = "ORGANISER";

    /**
     * Properties of entity Organiser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks Id as the primary key; it is the column that readKey, getKey and
         * updateKeyAfterInsert work with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SortKey = new Property(2, String.class, "sortKey", false, "SORT_KEY");
        public final static Property DescriptionHtml = new Property(3, String.class, "descriptionHtml", false, "DESCRIPTION_HTML");
        public final static Property DescriptionSearchText = new Property(4, String.class, "descriptionSearchText", false, "DESCRIPTION_SEARCH_TEXT");
        /**
         * Declared Boolean but stored in an INTEGER column, so bindValues and readEntity must
         * convert in both directions.
         */
        public final static Property IsUnlisted = new Property(5, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property DisplayOrder = new Property(6, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property GroupingId = new Property(7, Long.class, "groupingId", false, "GROUPING_ID");
    };

    private DaoSession daoSession;

    /**
     * Stays null until the first call of _queryOrganiserGrouping_Organisers and is reused after
     * that.
     */
    private Query<Organiser> organiserGrouping_OrganisersQuery;

    public OrganiserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is an INTEGER PRIMARY KEY, so in SQLite it is the rowid: an insert with a null id
        // gets a new id assigned, which updateKeyAfterInsert then copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'ORGANISER' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SORT_KEY' TEXT," + // 2: sortKey
                "'DESCRIPTION_HTML' TEXT," + // 3: descriptionHtml
                "'DESCRIPTION_SEARCH_TEXT' TEXT," + // 4: descriptionSearchText
                "'IS_UNLISTED' INTEGER," + // 5: isUnlisted
                "'DISPLAY_ORDER' INTEGER," + // 6: displayOrder
                "'GROUPING_ID' INTEGER);"); // 7: groupingId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORGANISER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Organiser entity) {
        // Clearing resets every slot of the reused statement, so any field skipped below as null
        // is written as SQL NULL instead of a leftover value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(3, sortKey);
        }
 
        String descriptionHtml = entity.getDescriptionHtml();
        if (descriptionHtml != null) {
            stmt.bindString(4, descriptionHtml);
        }
 
        String descriptionSearchText = entity.getDescriptionSearchText();
        if (descriptionSearchText != null) {
            stmt.bindString(5, descriptionSearchText);
        }
 
        // True is written as 1 and false as 0; null skips the bind so the column stays NULL,
        // giving three distinct stored states.
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            stmt.bindLong(6, isUnlisted ? 1l: 0l);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            stmt.bindLong(7, displayOrder);
        }
 
        Long groupingId = entity.getGroupingId();
        if (groupingId != null) {
            stmt.bindLong(8, groupingId);
        }
    }

    @Override
    protected void attachEntity(Organiser entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the first of this entity's columns, so it sits at the cursor offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Organiser readEntity(Cursor cursor, int offset) {
        // Column i of this entity is read at offset + i, so the same code works when the cursor
        // holds other columns in front. IS_UNLISTED is read as getShort != 0, so any non-zero
        // value reads as true: 1 becomes true, 0 becomes false.
        Organiser entity = new Organiser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sortKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // descriptionHtml
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // descriptionSearchText
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isUnlisted
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // displayOrder
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // groupingId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Organiser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescriptionHtml(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescriptionSearchText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Refills an existing entity with the same conversions as the constructor path, so both
        // reading paths must be changed together.
        entity.setIsUnlisted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDisplayOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGroupingId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Organiser entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an Organiser inserted with a null
        // id holds its real key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Organiser entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "organisers" to-many relationship of OrganiserGrouping. */
    public List<Organiser> _queryOrganiserGrouping_Organisers(Long groupingId) {
        // Builds the grouping query once under this DAO's lock; eq(null) only reserves parameter
        // 0.
        synchronized (this) {
            if (organiserGrouping_OrganisersQuery == null) {
                QueryBuilder<Organiser> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GroupingId.eq(null));
                organiserGrouping_OrganisersQuery = queryBuilder.build();
            }
        }
        // The per-thread instance lets each caller bind its own grouping id without affecting
        // other threads.
        Query<Organiser> query = organiserGrouping_OrganisersQuery.forCurrentThread();
        query.setParameter(0, groupingId);
        return query.list();
    }

}
