/*
 * Base for timestamped journal records: a fixed type string, a date and typed payload data.
 */
package com.elvivik.visioboxplayer.data.types.journals;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseJournal<JournalData extends BaseJournal.BaseJournalData> implements Serializable {

    public final String type;

    public final Date datetime;
    public JournalData data;

    /**
     * Leaves data null until assigned.
     */
    public BaseJournal(@NonNull String type, @NonNull Date datetime) {
        this.type = type;
        this.datetime = datetime;
    }

    /**
     * Package-private, so only classes in this package can supply data at construction.
     */
    BaseJournal(@NonNull String type, @NonNull Date datetime, @NonNull JournalData data) {
        this.type = type;
        this.datetime = datetime;
        this.data = data;
    }

    public static abstract class BaseJournalData implements Serializable {

    }
}
