/*
 * Holds one FACE_ENTITY row: an age and a nullable gender, tied by playbackId to a PLAYBACK_ENTITY
 * row. FaceEntityDao reads and writes these rows.
 */
package com.elvivik.visioboxplayer.data.dao;

/**
 * Entity mapped to table "FACE_ENTITY"; playbackId joins it to its PlaybackEntity.
 */
public class FaceEntity {

    private Long id;
    /**
     * Primitive long, so a face always carries a playback id;
     * FaceEntityDao._queryPlaybackEntity_Faces selects faces by it.
     */
    private long playbackId;
    private int age;
    private String gender;

    /**
     * Leaves id null and playbackId and age at 0 until the setters fill them.
     */
    public FaceEntity() {
    }

    public FaceEntity(Long id, long playbackId, int age, String gender) {
        this.id = id;
        this.playbackId = playbackId;
        this.age = age;
        this.gender = gender;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPlaybackId() {
        return playbackId;
    }

    public void setPlaybackId(long playbackId) {
        this.playbackId = playbackId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

}
