/*
 * Maps SensorValueEntity objects to the SENSOR_VALUE_ENTITY table. Every column except _id may be
 * NULL, so the bindValues pair binds each field only when it is set, and the readEntity pair
 * checks each column for NULL before reading it. datetime is stored as epoch milliseconds, and
 * updateKeyAfterInsert writes the new row id back into the entity after insert.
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
 * DAO for table "SENSOR_VALUE_ENTITY".*/
public class SensorValueEntityDao extends AbstractDao<SensorValueEntity, Long> {

    public static final String TABLENAME = "SENSOR_VALUE_ENTITY";

    /**
     * Properties of entity SensorValueEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A Date stored in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property Datetime = new Property(1, java.util.Date.class, "datetime", false, "DATETIME");
        public final static Property Sensor = new Property(2, String.class, "sensor", false, "SENSOR");
        /**
         * Column order here is key then value, unlike the value-then-key argument order of the
         * entity's three-argument constructor.
         */
        public final static Property Key = new Property(3, String.class, "key", false, "KEY");
        public final static Property Value = new Property(4, String.class, "value", false, "VALUE");
    }


    public SensorValueEntityDao(DaoConfig config) {
        super(config);
    }
    
    public SensorValueEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the id of any deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"SENSOR_VALUE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATETIME\" INTEGER," + // 1: datetime
                "\"SENSOR\" TEXT," + // 2: sensor
                "\"KEY\" TEXT," + // 3: key
                "\"VALUE\" TEXT);"); // 4: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SENSOR_VALUE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SensorValueEntity entity) {
        // Bound parameters survive between executions of a reused statement, so clearing first
        // turns each skipped null field into NULL instead of the previous value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            // A datetime of new Date(2000) binds 2000, and readEntity turns 2000 back into an
            // equal Date.
            stmt.bindLong(2, datetime.getTime());
        }
 
        String sensor = entity.getSensor();
        if (sensor != null) {
            stmt.bindString(3, sensor);
        }
 
        String key = entity.getKey();
        if (key != null) {
            // Index 4 is KEY and index 5 is VALUE, so swapping them would store each string in the
            // other's column.
            stmt.bindString(4, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SensorValueEntity entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; keep
        // both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindLong(2, datetime.getTime());
        }
 
        String sensor = entity.getSensor();
        if (sensor != null) {
            stmt.bindString(3, sensor);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(SensorValueEntity entity, long rowId) {
        // Writes SQLite's row id into the entity; for example, rowId 12 makes getId() return 12
        // and hasKey return true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SensorValueEntity entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SensorValueEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public SensorValueEntity readEntity(Cursor cursor, int offset) {
        // Uses the five-argument constructor, so the stored datetime is kept rather than replaced
        // with the current time; columns are read from offset in Properties order.
        SensorValueEntity entity = new SensorValueEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // datetime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sensor
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // value
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SensorValueEntity entity, int offset) {
        // Refreshes an existing entity in place, with the same column order and NULL checks as the
        // reading constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDatetime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSensor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset and returns null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    

}
