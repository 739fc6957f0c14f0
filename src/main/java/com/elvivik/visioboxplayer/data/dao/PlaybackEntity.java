package com.elvivik.visioboxplayer.data.dao;

import org.greenrobot.greendao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "PLAYBACK_ENTITY"; its faces are the FACE_ENTITY rows whose
 * PLAYBACK_ID is this id.
 */
public class PlaybackEntity {

    /**
     * Null until inserted. getFaces unboxes it, so calling getFaces on an unsaved entity throws
     * NullPointerException.
     */
    private Long id;
    private int device_data_id;
    private int trigger_id;
    private int playback_item_id;
    private Date start;
    private Date end;
    private Date datetime;

    /** To-many read from the database, resolved on first access. */
    private List<FaceEntity> faces;

    /** Faces collected during playback and not stored yet; Journal inserts them with this row. */
    private transient List<FaceEntity> localFaces;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Stamps datetime and start with the current time. */
    public PlaybackEntity(int device_data_id, int trigger_id, int playback_item_id) {
        this.device_data_id = device_data_id;
        this.trigger_id = trigger_id;
        this.playback_item_id = playback_item_id;
        // start and datetime share one Date instance, so mutating one through its getter also
        // changes the other. end stays null until set.
        this.datetime = new Date();
        this.start = this.datetime;
    }

    /**
     * The DAO uses this constructor when reading a row. The argument order follows the column
     * order.
     */
    public PlaybackEntity(Long id, int device_data_id, int trigger_id, int playback_item_id, Date start, Date end,
            Date datetime) {
        this.id = id;
        this.device_data_id = device_data_id;
        this.trigger_id = trigger_id;
        this.playback_item_id = playback_item_id;
        this.start = start;
        this.end = end;
        this.datetime = datetime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDevice_data_id() {
        return device_data_id;
    }

    public void setDevice_data_id(int device_data_id) {
        this.device_data_id = device_data_id;
    }

    public int getTrigger_id() {
        return trigger_id;
    }

    public void setTrigger_id(int trigger_id) {
        this.trigger_id = trigger_id;
    }

    public int getPlayback_item_id() {
        return playback_item_id;
    }

    public void setPlayback_item_id(int playback_item_id) {
        this.playback_item_id = playback_item_id;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public List<FaceEntity> getLocalFaces() {
        return localFaces;
    }

    /** Keeps the faces in memory only; they reach the database when Journal adds this entity. */
    public void setFaces(List<FaceEntity> faces) {
        // Leaves faces untouched, so getFaces still returns the stored list, not these.
        this.localFaces = faces;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<FaceEntity> getFaces() {
        if (faces == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FaceEntityDao targetDao = daoSession.getFaceEntityDao();
            // The query runs outside the lock. If two threads race, the first list stored wins and
            // the other result is dropped.
            List<FaceEntity> facesNew = targetDao._queryPlaybackEntity_Faces(id);
            synchronized (this) {
                // Rechecked under the lock so a list stored in the meantime is not replaced.
                if (faces == null) {
                    faces = facesNew;
                }
            }
        }
        return faces;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFaces() {
        faces = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
