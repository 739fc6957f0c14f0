/*
 * Maps VastFileEntity objects to the VAST_FILE_ENTITY SQLite table through greenDAO's AbstractDao,
 * keyed by a Long row id. createTable and dropTable manage the schema, the bindValues overloads
 * write an entity into a statement, and readEntity and readKey read it back from a cursor. All of
 * them share one column order: Properties ordinals 0 to 3, cursor offsets 0 to 3 and statement
 * parameters 1 to 4 each mean id, md5, ext and lastAccess in that order, so a column change must
 * be made in every place.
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
 * DAO for table "VAST_FILE_ENTITY".*/
public class VastFileEntityDao extends AbstractDao<VastFileEntity, Long> {

    public static final String TABLENAME = "VAST_FILE_ENTITY";

    /**
     * Properties of entity VastFileEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match the cursor offsets used in readEntity, and Id is the primary key
         * mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Md5 = new Property(1, String.class, "md5", false, "MD5");
        public final static Property Ext = new Property(2, String.class, "ext", false, "EXT");
        public final static Property LastAccess = new Property(3, long.class, "lastAccess", false, "LAST_ACCESS");
    }


    public VastFileEntityDao(DaoConfig config) {
        super(config);
    }
    
    public VastFileEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so calling with true on an existing
        // schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on MD5 makes a second insert with an equal md5 fail with a constraint
        // error, while SQLite does not treat rows whose md5 is null as duplicates.
        db.execSQL("CREATE TABLE " + constraint + "\"VAST_FILE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MD5\" TEXT," + // 1: md5
                "\"EXT\" TEXT NOT NULL ," + // 2: ext
                "\"LAST_ACCESS\" INTEGER NOT NULL );"); // 3: lastAccess
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VAST_FILE_ENTITY_MD5 ON \"VAST_FILE_ENTITY\"" +
                " (\"MD5\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VAST_FILE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VastFileEntity entity) {
        // Statements are reused across entities, so earlier bindings are cleared first. A null id
        // or md5 then stays unbound as NULL, and a NULL _id lets SQLite assign the next
        // AUTOINCREMENT value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
        // ext and lastAccess are bound unconditionally, matching their NOT NULL columns.
        stmt.bindString(3, entity.getExt());
        stmt.bindLong(4, entity.getLastAccess());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VastFileEntity entity) {
        // This binds the same way as the DatabaseStatement overload, and the two must be kept
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
        stmt.bindString(3, entity.getExt());
        stmt.bindLong(4, entity.getLastAccess());
    }

    @Override
    protected final Long updateKeyAfterInsert(VastFileEntity entity, long rowId) {
        // Writes the id SQLite assigned back into the entity, so later updates and deletes address
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VastFileEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VastFileEntity entity) {
        // Unlike getKey, this expects a non-null entity; a null id means the entity has not been
        // inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public VastFileEntity readEntity(Cursor cursor, int offset) {
        // offset is the index of the id column in the cursor, so with offset 4 the columns 4 to 7
        // are read, which lets the entity be read from a wider row.
        VastFileEntity entity = new VastFileEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // md5
            cursor.getString(offset + 2), // ext
            cursor.getLong(offset + 3) // lastAccess
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VastFileEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExt(cursor.getString(offset + 2));
        entity.setLastAccess(cursor.getLong(offset + 3));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    

}
