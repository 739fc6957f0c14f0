/*
 * Maps DataEntity objects to the DATA_ENTITY SQLite table through the greenDAO base DAO.
 * createTable and dropTable manage the schema. The bindValues pair writes an entity's fields into
 * a prepared statement by position, and the readEntity pair rebuilds fields from a cursor row in
 * the same column order as Properties. After an insert, updateKeyAfterInsert copies the new row id
 * back into the entity, so getKey and hasKey then treat it as stored.
 */
package com.elvivik.visioboxplayer.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DATA_ENTITY".*/
public class DataEntityDao extends AbstractDao<DataEntity, Long> {

    public static final String TABLENAME = "DATA_ENTITY";

    /**
     * Properties of entity DataEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable, the bind indexes minus one,
         * and the cursor offsets read below; changing one without the others misreads columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Version = new Property(2, int.class, "version", false, "VERSION");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
    }


    public DataEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DataEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite makes it an alias of the row
        // id and may give out the id of a deleted highest row again.
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"VERSION\" INTEGER NOT NULL ," + // 2: version
                "\"DATA\" TEXT);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DataEntity entity) {
        // Bindings on a prepared statement persist between executions, so clearing first makes
        // each skipped null field bind as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so parameter 1 is column _id; a null id leaves it
            // NULL, and SQLite then assigns the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        // version is a primitive int bound every time, matching its NOT NULL column.
        stmt.bindLong(3, entity.getVersion());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        stmt.bindLong(3, entity.getVersion());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(DataEntity entity, long rowId) {
        // The row id returned by the insert becomes the entity's key; for example, rowId 5 makes
        // getId() return 5.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DataEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DataEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public DataEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; for example, offset 0 reads
        // _id at 0 and DATA at 3. version needs no null check because its column is NOT NULL.
        DataEntity entity = new DataEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.getInt(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // data
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DataEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.getInt(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    

}
