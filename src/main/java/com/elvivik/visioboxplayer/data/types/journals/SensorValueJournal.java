/*
 * Journal of type TYPE holding one sensor reading as three strings: sensor name, key and value.
 */
package com.elvivik.visioboxplayer.data.types.journals;

import androidx.annotation.NonNull;

import java.util.Date;

public class SensorValueJournal extends BaseJournal<SensorValueJournal.Data> {

    public static final String TYPE = "sensor_value";

    public SensorValueJournal(@NonNull Date datetime, @NonNull Data data) {
        super(TYPE, datetime, data);
    }

    /**
     * No constructor is declared, so all three fields start null.
     */
    public static class Data extends BaseJournalData {

        public String sensor;
        public String key;
        public String value;
    }
}
