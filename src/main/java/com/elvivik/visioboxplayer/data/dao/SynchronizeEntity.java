/*
 * Holds one SYNCHRONIZE_ENTITY row: an id, a timestamp and an int device_data_id.
 * SynchronizeEntityDao binds these through the accessors and reads them back through the
 * three-argument constructor.
 */
package com.elvivik.visioboxplayer.data.dao;

import java.util.Date;

/**
 * Entity mapped to table "SYNCHRONIZE_ENTITY".
 */
public class SynchronizeEntity {

    /**
     * Null until the DAO sets it from the inserted row id.
     */
    private Long id;
    private Date datetime;
    /**
     * Primitive, so it is never null; the DAO stores it in a NOT NULL column.
     */
    private int device_data_id;

    /** Stamps the synchronization with the current time. */
    public SynchronizeEntity(int device_data_id) {
        this.datetime = new Date();
        this.device_data_id = device_data_id;
    }

    public SynchronizeEntity(Long id, Date datetime, int device_data_id) {
        this.id = id;
        this.datetime = datetime;
        this.device_data_id = device_data_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public int getDevice_data_id() {
        return device_data_id;
    }

    public void setDevice_data_id(int device_data_id) {
        this.device_data_id = device_data_id;
    }

}
