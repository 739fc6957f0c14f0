/*
 * Holds one START_ENTITY row: an id and a timestamp. StartEntityDao reads it back through the
 * two-argument constructor and writes it through the getters.
 */
package com.elvivik.visioboxplayer.data.dao;

import java.util.Date;

/**
 * Entity mapped to table "START_ENTITY".
 */
public class StartEntity {

    /**
     * Null until inserted; the DAO then stores the new row id here.
     */
    private Long id;
    private Date datetime;

    /** Stamps the start with the current time. */
    public StartEntity() {
        this.datetime = new Date();
    }

    public StartEntity(Long id, Date datetime) {
        this.id = id;
        this.datetime = datetime;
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

}
