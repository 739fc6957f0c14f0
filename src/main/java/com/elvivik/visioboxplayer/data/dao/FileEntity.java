/*
 * Holds one FILE_ENTITY row: a nullable path and a lastAccess long, with an id that FileEntityDao
 * fills after insert.
 */
package com.elvivik.visioboxplayer.data.dao;

/**
 * Entity mapped to table "FILE_ENTITY".
 */
public class FileEntity {

    private Long id;
    private String path;
    /**
     * Primitive long written to the NOT NULL LAST_ACCESS column; an entity given 0 stores 0.
     */
    private long lastAccess;

    public FileEntity(Long id, String path, long lastAccess) {
        this.id = id;
        this.path = path;
        this.lastAccess = lastAccess;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

}
