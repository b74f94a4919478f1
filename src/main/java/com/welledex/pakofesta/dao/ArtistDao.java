/*
 * Maps Artist entities to rows of the ARTIST table through greenDAO, with eleven columns. These
 * cover text fields, an unlisted flag, a display order and three related ids: grouping, city and
 * genre. Properties, CREATE TABLE, bindValues and both readEntity methods share one column order,
 * with ordinal n bound at index n+1 and read at offset+n. The boolean flag is stored as INTEGER 1
 * or 0 and read back as nonzero or zero. Two lookups return the artists with a given grouping id
 * or genre id. Each builds its query once under the DAO's monitor and runs a per-thread copy with
 * the id bound.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Artist;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ARTIST.
*/
public class ArtistDao extends AbstractDao<Artist, Long> {

    public static final String TABLENAME = "ARTIST";

    /**
     * Properties of entity Artist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The pk flag makes ID the key. readKey, getKey and updateKeyAfterInsert all use it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Subtitle = new Property(2, String.class, "subtitle", false, "SUBTITLE");
        public final static Property SortKey = new Property(3, String.class, "sortKey", false, "SORT_KEY");
        /**
         * SQLite has no boolean type, so this Boolean is kept in an INTEGER column. bindValues and
         * readEntity convert it in both directions.
         */
        public final static Property IsUnlisted = new Property(4, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property BioHtml = new Property(5, String.class, "bioHtml", false, "BIO_HTML");
        public final static Property BioSearchText = new Property(6, String.class, "bioSearchText", false, "BIO_SEARCH_TEXT");
        public final static Property DisplayOrder = new Property(7, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        /**
         * GroupingId, CityId and GenreId are plain INTEGER columns with no foreign key constraint.
         * The grouping and genre lookups match against the first and the last of them.
         */
        public final static Property GroupingId = new Property(8, Long.class, "groupingId", false, "GROUPING_ID");
        public final static Property CityId = new Property(9, Long.class, "cityId", false, "CITY_ID");
        public final static Property GenreId = new Property(10, Long.class, "genreId", false, "GENRE_ID");
    };

    private DaoSession daoSession;

    /**
     * Both cached queries stay null until their lookup first runs.
     */
    private Query<Artist> artistGrouping_ArtistsQuery;
    private Query<Artist> genre_ArtistsQuery;

    /**
     * Keeps the session for attachEntity, which gives it to every attached Artist.
     */
    public ArtistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The ID INTEGER PRIMARY KEY column aliases SQLite's row id, so an insert without an id
        // gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "'ARTIST' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SUBTITLE' TEXT," + // 2: subtitle
                "'SORT_KEY' TEXT," + // 3: sortKey
                "'IS_UNLISTED' INTEGER," + // 4: isUnlisted
                "'BIO_HTML' TEXT," + // 5: bioHtml
                "'BIO_SEARCH_TEXT' TEXT," + // 6: bioSearchText
                "'DISPLAY_ORDER' INTEGER," + // 7: displayOrder
                "'GROUPING_ID' INTEGER," + // 8: groupingId
                "'CITY_ID' INTEGER," + // 9: cityId
                "'GENRE_ID' INTEGER);"); // 10: genreId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Artist entity) {
        // Clears the previous entity's values from this reused statement; fields that are null
        // below are then stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(3, subtitle);
        }
 
        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(4, sortKey);
        }
 
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            // true binds 1 and false binds 0; a null flag leaves parameter 5 unbound, so it is
            // stored as NULL.
            stmt.bindLong(5, isUnlisted ? 1l: 0l);
        }
 
        String bioHtml = entity.getBioHtml();
        if (bioHtml != null) {
            stmt.bindString(6, bioHtml);
        }
 
        String bioSearchText = entity.getBioSearchText();
        if (bioSearchText != null) {
            stmt.bindString(7, bioSearchText);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            // The Integer widens to long for bindLong, and readEntity reads it back with getInt.
            stmt.bindLong(8, displayOrder);
        }
 
        Long groupingId = entity.getGroupingId();
        if (groupingId != null) {
            stmt.bindLong(9, groupingId);
        }
 
        Long cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(10, cityId);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            // genreId is the last column, ordinal 10, so it binds at index 11.
            stmt.bindLong(11, genreId);
        }
    }

    @Override
    protected void attachEntity(Artist entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Artist readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so nullable fields stay null. For isUnlisted,
        // getShort != 0 turns a stored 1 into true and 0 into false; any other nonzero value, such
        // as 2, also reads as true.
        Artist entity = new Artist( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subtitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sortKey
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isUnlisted
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bioHtml
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bioSearchText
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // displayOrder
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // groupingId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // cityId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // genreId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Artist entity, int offset) {
        // Uses the same mapping as the constructor path, including the nonzero test for
        // isUnlisted, but writes into an existing entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSortKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsUnlisted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setBioHtml(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBioSearchText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDisplayOrder(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setGroupingId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCityId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setGenreId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Artist entity, long rowId) {
        // Copies the row id SQLite assigned into the entity; for example, rowId 15 gives the
        // entity id 15.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Artist entity) {
        // A null entity returns a null key instead of throwing.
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
    
    /** Internal query to resolve the "artists" to-many relationship of ArtistGrouping. */
    public List<Artist> _queryArtistGrouping_Artists(Long groupingId) {
        // Synchronized so that concurrent first calls build the query only once; the null check
        // must stay inside the block.
        synchronized (this) {
            if (artistGrouping_ArtistsQuery == null) {
                QueryBuilder<Artist> queryBuilder = queryBuilder();
                // eq(null) creates placeholder 0. The grouping id is bound on each call below.
                queryBuilder.where(Properties.GroupingId.eq(null));
                artistGrouping_ArtistsQuery = queryBuilder.build();
            }
        }
        // The copy belongs to the calling thread, so its parameter cannot be changed by a call on
        // another thread.
        Query<Artist> query = artistGrouping_ArtistsQuery.forCurrentThread();
        query.setParameter(0, groupingId);
        // Lists every artist whose GROUPING_ID equals the argument, or an empty list if none
        // match.
        return query.list();
    }
    
    /** Internal query to resolve the "artists" to-many relationship of Genre. */
    public List<Artist> _queryGenre_Artists(Long genreId) {
        // Same pattern as the grouping lookup, with a separate cached query on GENRE_ID.
        synchronized (this) {
            if (genre_ArtistsQuery == null) {
                QueryBuilder<Artist> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GenreId.eq(null));
                genre_ArtistsQuery = queryBuilder.build();
            }
        }
        Query<Artist> query = genre_ArtistsQuery.forCurrentThread();
        query.setParameter(0, genreId);
        // Returns all artists with the given GENRE_ID.
        return query.list();
    }

}
