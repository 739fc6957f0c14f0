/*
 * Maps PlaybackEntity objects to the PLAYBACK_ENTITY table and links each loaded or inserted
 * entity to the DaoSession so its faces can be read later. Three integer ids are stored directly,
 * while start, end and datetime are stored as epoch milliseconds and may be NULL. Binding and
 * cursor reading share the Properties column order, and updateKeyAfterInsert writes the new row id
 * back. attachEntity hands the session to the entity, which PlaybackEntity.getFaces needs in order
 * to query FaceEntityDao.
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
 * DAO for table "PLAYBACK_ENTITY".*/
public class PlaybackEntityDao extends AbstractDao<PlaybackEntity, Long> {

    public static final String TABLENAME = "PLAYBACK_ENTITY";

    /**
     * Properties of entity PlaybackEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Device_data_id = new Property(1, int.class, "device_data_id", false, "DEVICE_DATA_ID");
        public final static Property Trigger_id = new Property(2, int.class, "trigger_id", false, "TRIGGER_ID");
        public final static Property Playback_item_id = new Property(3, int.class, "playback_item_id", false, "PLAYBACK_ITEM_ID");
        /**
         * Date properties map to INTEGER columns holding milliseconds since the epoch.
         */
        public final static Property Start = new Property(4, java.util.Date.class, "start", false, "START");
        public final static Property End = new Property(5, java.util.Date.class, "end", false, "END");
        public final static Property Datetime = new Property(6, java.util.Date.class, "datetime", false, "DATETIME");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attached entities then throw DaoException from getFaces.
     */
    private DaoSession daoSession;


    public PlaybackEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PlaybackEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so FACE_ENTITY rows
        // that point at an old playback id never match a newer playback.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYBACK_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_DATA_ID\" INTEGER NOT NULL ," + // 1: device_data_id
                "\"TRIGGER_ID\" INTEGER NOT NULL ," + // 2: trigger_id
                "\"PLAYBACK_ITEM_ID\" INTEGER NOT NULL ," + // 3: playback_item_id
                "\"START\" INTEGER," + // 4: start
                "\"END\" INTEGER," + // 5: end
                "\"DATETIME\" INTEGER);"); // 6: datetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYBACK_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlaybackEntity entity) {
        // Clearing first keeps a null date or id from inheriting the previous entity's binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The three ids are primitive ints bound every time, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getDevice_data_id());
        stmt.bindLong(3, entity.getTrigger_id());
        stmt.bindLong(4, entity.getPlayback_item_id());
 
        java.util.Date start = entity.getStart();
        if (start != null) {
            // Dates are bound as epoch milliseconds; for example, new Date(1500) is stored as
            // 1500. A null date leaves the column NULL.
            stmt.bindLong(5, start.getTime());
        }
 
        java.util.Date end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(6, end.getTime());
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindLong(7, datetime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlaybackEntity entity) {
        // Same layout as the DatabaseStatement overload; the two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDevice_data_id());
        stmt.bindLong(3, entity.getTrigger_id());
        stmt.bindLong(4, entity.getPlayback_item_id());
 
        java.util.Date start = entity.getStart();
        if (start != null) {
            stmt.bindLong(5, start.getTime());
        }
 
        java.util.Date end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(6, end.getTime());
        }
 
        java.util.Date datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindLong(7, datetime.getTime());
        }
    }

    @Override
    protected final void attachEntity(PlaybackEntity entity) {
        // Runs the base attach first, then gives the entity the session; without the session,
        // getFaces on this entity throws DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final Long updateKeyAfterInsert(PlaybackEntity entity, long rowId) {
        // Stores the new row id on the entity; the FACE_ENTITY rows of this playback are found by
        // this id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PlaybackEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlaybackEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public PlaybackEntity readEntity(Cursor cursor, int offset) {
        // Rebuilds the entity from seven columns starting at offset. This constructor keeps the
        // stored start and datetime, unlike the three-argument one, which stamps the current time.
        PlaybackEntity entity = new PlaybackEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // device_data_id
            cursor.getInt(offset + 2), // trigger_id
            cursor.getInt(offset + 3), // playback_item_id
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // start
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // end
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // datetime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlaybackEntity entity, int offset) {
        // Overwrites every column field of an existing entity in the same column order; the faces
        // cache and the session are left as they are.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevice_data_id(cursor.getInt(offset + 1));
        entity.setTrigger_id(cursor.getInt(offset + 2));
        entity.setPlayback_item_id(cursor.getInt(offset + 3));
        entity.setStart(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEnd(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDatetime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset and returns null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    

}
