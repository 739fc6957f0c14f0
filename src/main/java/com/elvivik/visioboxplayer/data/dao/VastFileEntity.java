/*
 * Holds one VAST_FILE_ENTITY row: an id with md5, ext and lastAccess values. The single
 * constructor sets all of them, and the setters change them one at a time.
 */
package com.elvivik.visioboxplayer.data.dao;

/**
 * Entity mapped to table "VAST_FILE_ENTITY".
 */
public class VastFileEntity {

    /**
     * Boxed so it can be null, unlike the primitive lastAccess, which always holds a number.
     */
    private Long id;
    private String md5;
    private String ext;
    private long lastAccess;

    public VastFileEntity(Long id, String md5, String ext, long lastAccess) {
        this.id = id;
        this.md5 = md5;
        this.ext = ext;
        this.lastAccess = lastAccess;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

}
