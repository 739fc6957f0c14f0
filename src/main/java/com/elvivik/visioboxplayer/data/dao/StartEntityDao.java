/*
 * Maps StartEntity objects to START_ENTITY rows for greenDAO, whose AbstractDao calls these hooks
 * during inserts, updates and queries. bindValues puts the id in statement slot 1 and the
 * timestamp, as epoch milliseconds, in slot 2. readEntity rebuilds an entity from cursor columns.
 * After an insert, updateKeyAfterInsert copies the new row id into the entity so that later
 * updates and deletes find its row.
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
 * DAO for table "START_ENTITY".*/
public class StartEntityDao extends AbstractDao<StartEntity, Long> {

    public static final String TABLENAME = "START_ENTITY";

    /**
     * Properties of entity StartEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 follow the column order of createTable and the cursor offsets used in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Datetime = new Property(1, java.util.Date.class, "datetime", false, "DATETIME");
    }


    public StartEntityDao(DaoConfig config) {
        super(config);
    }
    
    public StartEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"START_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATETIME\" INTEGER);"); // 1: datetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"START_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StartEntity entity) {
        // A slot left unbound after clearBindings is NULL, so a null field here can't carry over
        // the previous entity's value in the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left NULL for a new entity, so the AUTOINCREMENT key assigns the next row id.
            stmt.bindLong(1, id);
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindLong(2, datetime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StartEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindLong(2, datetime.getTime());
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(StartEntity entity, long rowId) {
        // Afterwards hasKey is true and getKey returns this row id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StartEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StartEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public StartEntity readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset because the row may carry other columns first. With
        // offset 3, id is column 3 and datetime is column 4.
        StartEntity entity = new StartEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)) // datetime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StartEntity entity, int offset) {
        // Refills an existing instance, with the same null handling as the constructing variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDatetime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    

}
