/*
 * Maps FaceEntity objects to the FACE_ENTITY table and serves the faces of a playback. Schema,
 * statement binding and cursor reading all follow the Properties column order, and
 * updateKeyAfterInsert writes the new row id back into the entity. _queryPlaybackEntity_Faces,
 * which PlaybackEntity.getFaces calls, lists the faces whose PLAYBACK_ID equals a given id,
 * reusing one lazily built query.
 */
package com.elvivik.visioboxplayer.data.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "FACE_ENTITY".*/
public class FaceEntityDao extends AbstractDao<FaceEntity, Long> {

    public static final String TABLENAME = "FACE_ENTITY";

    /**
     * Properties of entity FaceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * PLAYBACK_ID holds the owning PlaybackEntity's id; the to-many query filters on this
         * property.
         */
        public final static Property PlaybackId = new Property(1, long.class, "playbackId", false, "PLAYBACK_ID");
        public final static Property Age = new Property(2, int.class, "age", false, "AGE");
        public final static Property Gender = new Property(3, String.class, "gender", false, "GENDER");
    }

    /**
     * Built once on first use and then shared; it is guarded by synchronizing on this DAO.
     */
    private Query<FaceEntity> playbackEntity_FacesQuery;

    public FaceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public FaceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from handing out an id used before, even after the highest
        // row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PLAYBACK_ID\" INTEGER NOT NULL ," + // 1: playbackId
                "\"AGE\" INTEGER NOT NULL ," + // 2: age
                "\"GENDER\" TEXT);"); // 3: gender
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceEntity entity) {
        // Clearing first stops a reused statement from keeping the previous face's gender when
        // this one's gender is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // playbackId and age are primitives and are bound every time, matching their NOT NULL
        // columns; an unset playbackId stores 0.
        stmt.bindLong(2, entity.getPlaybackId());
        stmt.bindLong(3, entity.getAge());
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPlaybackId());
        stmt.bindLong(3, entity.getAge());
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(FaceEntity entity, long rowId) {
        // Stores the inserted row id as the entity's key, so hasKey reports true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FaceEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FaceEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public FaceEntity readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, in Properties order; only id and gender can be
        // NULL.
        FaceEntity entity = new FaceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // playbackId
            cursor.getInt(offset + 2), // age
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // gender
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FaceEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlaybackId(cursor.getLong(offset + 1));
        entity.setAge(cursor.getInt(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** Internal query to resolve the "faces" to-many relationship of PlaybackEntity. */
    public List<FaceEntity> _queryPlaybackEntity_Faces(long playbackId) {
        // The lock covers only the lazy build, so two threads calling at once cannot both build
        // the cached query and overwrite it.
        synchronized (this) {
            if (playbackEntity_FacesQuery == null) {
                QueryBuilder<FaceEntity> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder for parameter 0, which is filled on each call
                // below.
                queryBuilder.where(Properties.PlaybackId.eq(null));
                playbackEntity_FacesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // does not disturb a concurrent call on another thread.
        Query<FaceEntity> query = playbackEntity_FacesQuery.forCurrentThread();
        // For example, playbackId 7 lists every FACE_ENTITY row with PLAYBACK_ID 7, or an empty
        // list if there are none.
        query.setParameter(0, playbackId);
        return query.list();
    }

}
