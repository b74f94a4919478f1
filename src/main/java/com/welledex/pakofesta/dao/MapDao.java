/*
 * Converts Map objects to and from rows of the MAP table. Each row has an integer primary key, a
 * name, four file-name columns, four REAL coordinates named top, left, bottom and right, a display
 * order, an unlisted flag, and an HTML description with its search text. createTable and dropTable
 * manage the schema. bindValues writes all fourteen fields into a prepared statement, and the
 * readEntity overloads build or refresh a Map from a cursor row starting at a given offset. After
 * an insert, updateKeyAfterInsert copies the assigned row id into the entity, and getKey and
 * readKey expose that id to the base class. attachEntity gives each attached Map this DAO's
 * session.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MAP.
*/
public class MapDao extends AbstractDao<Map, Long> {

    public static final String TABLENAME = "MAP";

    /**
     * Properties of entity Map.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position. readEntity reads offset plus it and
         * bindValues binds it plus one; for example, DescriptionSearchText (13) is read at offset
         * + 13 and bound at 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property MapFileName = new Property(2, String.class, "mapFileName", false, "MAP_FILE_NAME");
        public final static Property PackageFileName = new Property(3, String.class, "packageFileName", false, "PACKAGE_FILE_NAME");
        public final static Property PlaceholderImageFileName = new Property(4, String.class, "placeholderImageFileName", false, "PLACEHOLDER_IMAGE_FILE_NAME");
        public final static Property IconImageFileName = new Property(5, String.class, "iconImageFileName", false, "ICON_IMAGE_FILE_NAME");
        public final static Property TopCoordinate = new Property(6, Double.class, "topCoordinate", false, "TOP_COORDINATE");
        public final static Property LeftCoordinate = new Property(7, Double.class, "leftCoordinate", false, "LEFT_COORDINATE");
        public final static Property BottomCoordinate = new Property(8, Double.class, "bottomCoordinate", false, "BOTTOM_COORDINATE");
        public final static Property RightCoordinate = new Property(9, Double.class, "rightCoordinate", false, "RIGHT_COORDINATE");
        public final static Property DisplayOrder = new Property(10, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property IsUnlisted = new Property(11, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property DescriptionHtml = new Property(12, String.class, "descriptionHtml", false, "DESCRIPTION_HTML");
        public final static Property DescriptionSearchText = new Property(13, String.class, "descriptionSearchText", false, "DESCRIPTION_SEARCH_TEXT");
    };

    /**
     * Kept from the constructor so attachEntity can pass it to each Map it attaches.
     */
    private DaoSession daoSession;

    public MapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because reading and binding work
        // only by position. Only ID has a constraint, so the other thirteen columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MAP' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'MAP_FILE_NAME' TEXT," + // 2: mapFileName
                "'PACKAGE_FILE_NAME' TEXT," + // 3: packageFileName
                "'PLACEHOLDER_IMAGE_FILE_NAME' TEXT," + // 4: placeholderImageFileName
                "'ICON_IMAGE_FILE_NAME' TEXT," + // 5: iconImageFileName
                "'TOP_COORDINATE' REAL," + // 6: topCoordinate
                "'LEFT_COORDINATE' REAL," + // 7: leftCoordinate
                "'BOTTOM_COORDINATE' REAL," + // 8: bottomCoordinate
                "'RIGHT_COORDINATE' REAL," + // 9: rightCoordinate
                "'DISPLAY_ORDER' INTEGER," + // 10: displayOrder
                "'IS_UNLISTED' INTEGER," + // 11: isUnlisted
                "'DESCRIPTION_HTML' TEXT," + // 12: descriptionHtml
                "'DESCRIPTION_SEARCH_TEXT' TEXT);"); // 13: descriptionSearchText
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Map entity) {
        // Resets every parameter to NULL, so any field skipped below is stored as NULL rather than
        // as a value left from a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the parameter NULL. Because ID is an INTEGER PRIMARY KEY, SQLite
            // then assigns a row id on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String mapFileName = entity.getMapFileName();
        if (mapFileName != null) {
            stmt.bindString(3, mapFileName);
        }
 
        String packageFileName = entity.getPackageFileName();
        if (packageFileName != null) {
            stmt.bindString(4, packageFileName);
        }
 
        String placeholderImageFileName = entity.getPlaceholderImageFileName();
        if (placeholderImageFileName != null) {
            stmt.bindString(5, placeholderImageFileName);
        }
 
        String iconImageFileName = entity.getIconImageFileName();
        if (iconImageFileName != null) {
            stmt.bindString(6, iconImageFileName);
        }
 
        Double topCoordinate = entity.getTopCoordinate();
        if (topCoordinate != null) {
            // The four coordinates bind to indexes 7 to 10 in top, left, bottom, right order,
            // matching columns 6 to 9 in createTable.
            stmt.bindDouble(7, topCoordinate);
        }
 
        Double leftCoordinate = entity.getLeftCoordinate();
        if (leftCoordinate != null) {
            stmt.bindDouble(8, leftCoordinate);
        }
 
        Double bottomCoordinate = entity.getBottomCoordinate();
        if (bottomCoordinate != null) {
            stmt.bindDouble(9, bottomCoordinate);
        }
 
        Double rightCoordinate = entity.getRightCoordinate();
        if (rightCoordinate != null) {
            stmt.bindDouble(10, rightCoordinate);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            // The Integer is widened to long for bindLong and read back with getInt, so any int
            // value round-trips unchanged.
            stmt.bindLong(11, displayOrder);
        }
 
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            // The flag is stored as 1 for true and 0 for false; a null Boolean stays NULL.
            stmt.bindLong(12, isUnlisted ? 1l: 0l);
        }
 
        String descriptionHtml = entity.getDescriptionHtml();
        if (descriptionHtml != null) {
            stmt.bindString(13, descriptionHtml);
        }
 
        String descriptionSearchText = entity.getDescriptionSearchText();
        if (descriptionSearchText != null) {
            stmt.bindString(14, descriptionSearchText);
        }
    }

    @Override
    protected void attachEntity(Map entity) {
        super.attachEntity(entity);
        // Called after the base class attach, so the entity holds the same session as this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the ID column, at offset plus zero, and is null only when that column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Map readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order, from 0 to 13, and each NULL column becomes a Java
        // null rather than a getter's default.
        Map entity = new Map( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mapFileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packageFileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // placeholderImageFileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconImageFileName
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // topCoordinate
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // leftCoordinate
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // bottomCoordinate
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // rightCoordinate
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // displayOrder
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isUnlisted
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // descriptionHtml
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // descriptionSearchText
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Map entity, int offset) {
        // Every setter runs, including those for NULL columns, so refreshing an existing Map
        // clears any field whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMapFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackageFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlaceholderImageFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconImageFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTopCoordinate(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLeftCoordinate(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setBottomCoordinate(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setRightCoordinate(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setDisplayOrder(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIsUnlisted(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setDescriptionHtml(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDescriptionSearchText(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Map entity, long rowId) {
        // Because ID is an INTEGER PRIMARY KEY it equals the row id; for example, an insert that
        // produced row id 12 leaves getId returning 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Map entity) {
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
        // Returning true marks Map rows as updatable through the base class.
        return true;
    }

}
