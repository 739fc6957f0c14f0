/*
 * Holds one SENSOR_VALUE_ENTITY row: a timestamp plus sensor, key and value strings, with an id
 * that SensorValueEntityDao sets after insert.
 */
package com.elvivik.visioboxplayer.data.dao;

import java.util.Date;

/**
 * Entity mapped to table "SENSOR_VALUE_ENTITY".
 */
public class SensorValueEntity {

    private Long id;
    private Date datetime;
    private String sensor;
    private String key;
    private String value;

    /** Stamps the value with the current time; note the order: value comes before key. */
    public SensorValueEntity(String sensor, String value, String key) {
        // datetime is taken when the object is built, not when it is inserted; for example, new
        // SensorValueEntity("a", "b", "c") gets value "b" and key "c".
        this.datetime = new Date();
        this.sensor = sensor;
        this.value = value;
        this.key = key;
    }

    /**
     * Used when reading rows back; unlike the three-argument constructor, it takes key before
     * value and keeps the given datetime, which may be null.
     */
    public SensorValueEntity(Long id, Date datetime, String sensor, String key, String value) {
        this.id = id;
        this.datetime = datetime;
        this.sensor = sensor;
        this.key = key;
        this.value = value;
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

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
