/*
 * Holds one DATA_ENTITY row in memory; DataEntityDao builds instances from cursor rows and reads
 * the getters to bind insert and update statements. url and data may be null, while version is
 * always present.
 */
package com.elvivik.visioboxplayer.data.dao;

/**
 * Entity mapped to table "DATA_ENTITY".
 */
public class DataEntity {

    /**
     * Stays null until the row is inserted; DataEntityDao then stores the SQLite row id here.
     */
    private Long id;
    private String url;
    private int version;
    private String data;

    public DataEntity(Long id, String url, int version, String data) {
        this.id = id;
        this.url = url;
        this.version = version;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
