/*
 * Journal of type TYPE whose payload records a single device data id.
 */
package com.elvivik.visioboxplayer.data.types.journals;

import androidx.annotation.NonNull;

import java.util.Date;

public class DeviceDataJournal extends BaseJournal<DeviceDataJournal.Data> {

    public static final String TYPE = "device_data";

    public DeviceDataJournal(@NonNull Date datetime, @NonNull Data data) {
        super(TYPE, datetime, data);
    }

    public static class Data extends BaseJournalData {

        public int id;

        /**
         * Empty constructor leaves id at 0.
         */
        public Data() {
        }

        public Data(int id) {
            this.id = id;
        }
    }
}
