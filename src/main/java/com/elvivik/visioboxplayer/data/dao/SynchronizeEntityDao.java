/*
 * Maps SynchronizeEntity objects to SYNCHRONIZE_ENTITY rows for greenDAO's AbstractDao, which
 * calls these hooks when inserting, updating and loading. Statement slots 1 to 3 and cursor
 * columns offset to offset + 2 follow one order: id, then datetime in epoch milliseconds, then
 * device_data_id. Once an insert returns a row id, updateKeyAfterInsert writes it into the entity,
 * which makes hasKey true.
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
 * DAO for table "SYNCHRONIZE_ENTITY".*/
public class SynchronizeEntityDao extends AbstractDao<SynchronizeEntity, Long> {

    public static final String TABLENAME = "SYNCHRONIZE_ENTITY";

    /**
     * Properties of entity SynchronizeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Datetime = new Property(1, java.util.Date.class, "datetime", false, "DATETIME");
        /**
         * Declared with int.class as a primitive property, matching the NOT NULL column in
         * createTable.
         */
        public final static Property Device_data_id = new Property(2, int.class, "device_data_id", false, "DEVICE_DATA_ID");
    }


    public SynchronizeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public SynchronizeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATETIME is an INTEGER holding Date.getTime(). DEVICE_DATA_ID is NOT NULL, so every
        // insert has to bind it.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNCHRONIZE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATETIME\" INTEGER," + // 1: datetime
                "\"DEVICE_DATA_ID\" INTEGER NOT NULL );"); // 2: device_data_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNCHRONIZE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SynchronizeEntity entity) {
        // Clearing first makes a bind skipped below read as NULL, not as a value left over from
        // the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, which lets AUTOINCREMENT choose the key.
            stmt.bindLong(1, id);
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindLong(2, datetime.getTime());
        }
        // Bound without a null check because the int getter always yields a value.
        stmt.bindLong(3, entity.getDevice_data_id());
    }

    /**
     * Uses the same slots and rules as the DatabaseStatement variant, for the platform
     * SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SynchronizeEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindLong(2, datetime.getTime());
        }
        stmt.bindLong(3, entity.getDevice_data_id());
    }

    @Override
    protected final Long updateKeyAfterInsert(SynchronizeEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SynchronizeEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SynchronizeEntity entity) {
        // A missing id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public SynchronizeEntity readEntity(Cursor cursor, int offset) {
        // Reads each column at offset + index; with offset 2 the columns are 2, 3 and 4. A null
        // datetime stays null and does not become the epoch.
        SynchronizeEntity entity = new SynchronizeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // datetime
            cursor.getInt(offset + 2) // device_data_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SynchronizeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDatetime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        // Updates the given instance in place, using the same column layout.
        entity.setDevice_data_id(cursor.getInt(offset + 2));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    

}
