/*
 * Maps Story objects to a ten-column SQLite table keyed by a Long id, through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes an entity into a
 * prepared statement, and readKey and the readEntity overloads read it back, all in one column
 * order from ID to PRIMARY_CONTENT_ITEM_ID. After an insert, the assigned row id is copied into
 * the entity. Two lazily built queries list the stories whose LOCATION_ID or GROUPING_ID equals a
 * given id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Story;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table STORY.
*/
public class StoryDao extends AbstractDao<Story, Long> {

    public static final String TABLENAME = "STORY";

    /**
     * Properties of entity Story.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set. Ordinals run 0 to 9 and match the table's column
         * order, which bindValues shifts to 1 to 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * sortKey is a separate text column from name, so ordering by it can differ from ordering
         * by name.
         */
        public final static Property SortKey = new Property(2, String.class, "sortKey", false, "SORT_KEY");
        public final static Property DescriptionHtml = new Property(3, String.class, "descriptionHtml", false, "DESCRIPTION_HTML");
        /**
         * DescriptionSearchText is its own column beside DescriptionHtml; this DAO writes each as
         * given and never derives one from the other.
         */
        public final static Property DescriptionSearchText = new Property(4, String.class, "descriptionSearchText", false, "DESCRIPTION_SEARCH_TEXT");
        /**
         * Boolean in the entity but INTEGER in the table; bindValues and readEntity hold the 1/0
         * mapping.
         */
        public final static Property IsUnlisted = new Property(5, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property DisplayOrder = new Property(6, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        /**
         * GroupingId, LocationId and PrimaryContentItemId hold ids of other records as plain
         * integers. The table declares no foreign keys, so an id with no matching record is stored
         * without error.
         */
        public final static Property GroupingId = new Property(7, Long.class, "groupingId", false, "GROUPING_ID");
        public final static Property LocationId = new Property(8, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property PrimaryContentItemId = new Property(9, Long.class, "primaryContentItemId", false, "PRIMARY_CONTENT_ITEM_ID");
    };

    private DaoSession daoSession;

    /**
     * Cached queries for the two relation lookups; each is built on its first call and then
     * reused.
     */
    private Query<Story> location_StoriesQuery;
    private Query<Story> storyGrouping_StoriesQuery;

    public StoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STORY' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SORT_KEY' TEXT," + // 2: sortKey
                "'DESCRIPTION_HTML' TEXT," + // 3: descriptionHtml
                "'DESCRIPTION_SEARCH_TEXT' TEXT," + // 4: descriptionSearchText
                "'IS_UNLISTED' INTEGER," + // 5: isUnlisted
                "'DISPLAY_ORDER' INTEGER," + // 6: displayOrder
                "'GROUPING_ID' INTEGER," + // 7: groupingId
                "'LOCATION_ID' INTEGER," + // 8: locationId
                "'PRIMARY_CONTENT_ITEM_ID' INTEGER);"); // 9: primaryContentItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Story entity) {
        // The statement is reused, so clearing it first keeps a null field from carrying the
        // previous story's value.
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
 
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            // true is stored as 1 and false as 0. A null isUnlisted is left unbound and stored as
            // NULL, a third state.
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
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(9, locationId);
        }
 
        Long primaryContentItemId = entity.getPrimaryContentItemId();
        if (primaryContentItemId != null) {
            stmt.bindLong(10, primaryContentItemId);
        }
    }

    @Override
    protected void attachEntity(Story entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Story readEntity(Cursor cursor, int offset) {
        Story entity = new Story( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sortKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // descriptionHtml
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // descriptionSearchText
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isUnlisted
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // displayOrder
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // groupingId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // locationId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // primaryContentItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Story entity, int offset) {
        // Refreshes an existing instance in place, replacing every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescriptionHtml(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescriptionSearchText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsUnlisted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDisplayOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGroupingId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocationId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPrimaryContentItemId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Story entity, long rowId) {
        // For example, a story inserted with a null id that SQLite stores as row 57 ends with id
        // 57, and 57 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Story entity) {
        // A null entity gives a null key; otherwise the result is the id, which is still null for
        // a story not yet inserted.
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
    
    /** Internal query to resolve the "stories" to-many relationship of Location. */
    public List<Story> _queryLocation_Stories(Long locationId) {
        synchronized (this) {
            // The null in eq(null) is only a placeholder for parameter 0, replaced by locationId
            // on every call.
            if (location_StoriesQuery == null) {
                QueryBuilder<Story> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LocationId.eq(null));
                location_StoriesQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps another caller of the shared query from overwriting this
        // thread's locationId.
        Query<Story> query = location_StoriesQuery.forCurrentThread();
        query.setParameter(0, locationId);
        return query.list();
    }
    
    /** Internal query to resolve the "stories" to-many relationship of StoryGrouping. */
    public List<Story> _queryStoryGrouping_Stories(Long groupingId) {
        synchronized (this) {
            if (storyGrouping_StoriesQuery == null) {
                QueryBuilder<Story> queryBuilder = queryBuilder();
                // Filters on GROUPING_ID, mirroring the location lookup but with its own cached
                // query.
                queryBuilder.where(Properties.GroupingId.eq(null));
                storyGrouping_StoriesQuery = queryBuilder.build();
            }
        }
        Query<Story> query = storyGrouping_StoriesQuery.forCurrentThread();
        // Results come back in whatever order SQLite returns them, since no ordering is added to
        // the builder.
        query.setParameter(0, groupingId);
        return query.list();
    }

}
